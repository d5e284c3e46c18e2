// Stand-in for the game's image CDN (outside code): answers "tmes/img?w=&h=&color=RRGGBB" with a solid PNG of that
// size and colour, built from the request.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FrameworkUiRoutes {
    static void register(StandInServer s) {
        // Every image is a solid colour generated from the query on each request, unlike a CDN,
        // which serves stored image files; the request path beyond the route and any other query
        // keys are ignored.
        s.route("tmes/img", req -> {
            int w = Integer.parseInt(req.query.getOrDefault("w", "16"));
            int h = Integer.parseInt(req.query.getOrDefault("h", "16"));
            int rgb = Integer.parseInt(req.query.getOrDefault("color", "3080ff"), 16);
            if (w <= 0 || h <= 0 || w > 2048 || h > 2048) {
                return StandInServer.Response.status(400, "{\"code\":400,\"msg\":\"bad size\"}");
            }
            return StandInServer.Response.bytes("image/png", png(w, h, rgb));
        });
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
