// Stand-in for the Kuikly bundle backend (outside code): answers the bundle version check with the
// URL and MD5 of the bundle it builds from data/kuikly/bundle/, and serves that zip.
package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KuiklyRoutes {
    static final String BUNDLE_PATH = "kuikly/kuikly_dynamic.zip";

    static void register(StandInServer s) {
        s.route("core/checkKuiklyVersion", req -> {
            byte[] zip = bundle(s);
            JSONObject version = new JSONObject(new String(Files.readAllBytes(s.data("kuikly/version.json").toPath()), StandardCharsets.UTF_8));
            String host = req.headers.getOrDefault("host", "127.0.0.1:" + StandInServer.HTTP_PORT);
            String scheme = host.endsWith(":" + StandInServer.HTTPS_PORT) ? "https" : "http";
            JSONObject android = new JSONObject()
                    .put("url", scheme + "://" + host + "/" + BUNDLE_PATH)
                    .put("md5", md5(zip))
                    .put("sdk_version", version.optString("sdk_version"))
                    .put("is_force", version.optInt("is_force"));
            return StandInServer.Response.json(new JSONObject().put("result", 0).put("msg", "ok")
                    .put("data", new JSONObject().put("android", android)).toString());
        });
        s.route(BUNDLE_PATH, req -> {
            StandInServer.Response r = new StandInServer.Response();
            r.contentType = "application/zip";
            r.body = bundle(s);
            return r;
        });
    }

    /** The zip of data/kuikly/bundle/, entries sorted and dated 0 so its MD5 stays the same. */
    static byte[] bundle(StandInServer s) throws Exception {
        File root = s.data("kuikly/bundle");
        List<String> names = new ArrayList<>();
        collect(root, "", names);
        Collections.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(root, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", names);
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
