/*
 * Backend environments, each with a numeric ID and two base URLs, one for HTTP API calls and one
 * for reporting. getEnv turns a configured ID back into its constant.
 */
package com.tencent.estvbc;

public enum Environment {

    DEV(0, "https://api-0.example", "https://api-0.example"),

    TEST(1, "https://api-1.example", "https://api-1.example"),

    ADAPT(2, "https://api-2.example", "https://api-2.example"),

    TIYAN(3, "https://api-3.example", "https://api-3.example"),

    PRE(4, "https://api-4.example", "https://api-4.example"),

    RELEASE(5, "https://api.example", "https://api.example");


    /**
     * Matched by getEnv; the values run from 0 for DEV to 5 for RELEASE.
     */
    public final int ID;
    private final String httpIP;
    private final String reportIP;

    public String getHttpIP() {
        return httpIP;
    }

    public String getReportIP() {
        return reportIP;
    }

    Environment(int id, String httpIP, String reportIP) {
        this.ID = id;
        this.httpIP = httpIP;
        this.reportIP = reportIP;
    }

    /**
     * IDs are checked in declaration order and any unmatched value falls back to RELEASE: 3 gives
     * TIYAN, while 5, 42 and -1 all give RELEASE.
     */
    public static Environment getEnv(int id) {
        if (id == DEV.ID) {
            return DEV;
        }

        if (id == TEST.ID) {
            return TEST;
        }

        if (id == ADAPT.ID) {
            return ADAPT;
        }

        if (id == TIYAN.ID) {
            return TIYAN;
        }

        if (id == PRE.ID) {
            return PRE;
        }

        return RELEASE;
    }
}
