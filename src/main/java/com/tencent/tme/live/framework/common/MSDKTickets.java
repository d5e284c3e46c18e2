/*
 * Holds login ticket strings for the session, with the shared instance kept in Globals.
 * parseTickets reads ticket keys into that shared instance, or a new one, copying only non-empty
 * values. updateTickets stores the result plus the raw JSON and logs it. updateTicketsFromInit,
 * called while GameBean parses the init JSON, stores the result without the raw copy.
 * toJsonWithSToken turns the fields back into JSON for sending and adds the tmesStoken value.
 */
package com.tencent.tme.live.framework.common;

import android.text.TextUtils;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.biz.network.util.LiteTicketPref;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKTickets {
    public static final String TAG_INIT = "[TicketTag]init=";
    public static final String TAG_MSDK_PARAM = "[TicketTag]msdkParam=";
    private static final String TAG = "MSDKTickets";

    private static final String PARAM_MSDK_TOKEN = "msdkToken";
    private static final String PARAM_TMES_STOKEN = "tmesStoken";
    private static final String PARAM_MSDK_URLPARAMS = "msdkUrlParams";
    private static final String PARAM_PF = "pf";
    private static final String PARAM_PF_KEY = "pfKey";

    public String msdkUrlParams;
    public String pf;
    public String pfkey;
    public String msdkToken;
    public String msdkTicketJson;

    public MSDKTickets() {
    }

    /**
     * Empty values are ignored; otherwise the value goes into the shared instance, and the set
     * call keeps it even when the getter handed back a fresh object.
     */
    public static void setMsdkUrlParams(String msdkUrlParams) {
        if (!TextUtils.isEmpty(msdkUrlParams)) {
            MSDKTickets tempTickets = Globals.getMsdkTicketsSafe();
            tempTickets.msdkUrlParams = msdkUrlParams;
            Globals.setMSDKTickets(tempTickets);
        }
    }

    public JSONObject toJsonWithSToken(){
        JSONObject ticketJson = new JSONObject();
        try {

            // put with a null value leaves the key out, so fields never filled are absent from the
            // result.
            ticketJson.put(PARAM_MSDK_URLPARAMS, msdkUrlParams);
            ticketJson.put(PARAM_PF, pf);
            // Read from the input key pfkey but written here under pfKey.
            ticketJson.put(PARAM_PF_KEY, pfkey);
            ticketJson.put(PARAM_MSDK_TOKEN, msdkToken);
            ticketJson.put(PARAM_TMES_STOKEN, getSToken());
        } catch (JSONException e) {
            TMELog.d(e.getLocalizedMessage());
        }
        return ticketJson;
    }

    private String getSToken(){
        // Prefers the value in Configs and falls back to the one in LiteTicketPref when that is
        // empty.
        return TextUtils.isEmpty(Configs.tmesStoken) ? LiteTicketPref.getTMESSToken() : Configs.tmesStoken;
    }

    private static MSDKTickets parseTickets(JSONObject jsonObject){
        // Modifies the shared instance in place, so a partial JSON updates some fields and keeps
        // the rest.
        MSDKTickets tickets = Globals.getMsdkTicketsSafe();
        if (jsonObject == null){
            return tickets;
        }

        String ticketStr = jsonObject.optString(PARAM_MSDK_TOKEN);
        if(!TextUtils.isEmpty(ticketStr)){
            tickets.msdkToken = ticketStr;
        }
        ticketStr = jsonObject.optString(PARAM_PF);
        if(!TextUtils.isEmpty(ticketStr)){
            tickets.pf = ticketStr;
        }
        ticketStr = jsonObject.optString("pfkey");
        if(!TextUtils.isEmpty(ticketStr)){
            tickets.pfkey = ticketStr;
        }
        ticketStr = jsonObject.optString(PARAM_MSDK_URLPARAMS);
        if(!TextUtils.isEmpty(ticketStr)){
            tickets.msdkUrlParams = ticketStr;
        }
        return tickets;
    }

    public static MSDKTickets updateTickets(JSONObject jsonObject) {
        MSDKTickets tickets = parseTickets(jsonObject);
        if (jsonObject != null) {
            String msdkJsonStr = jsonObject.toString();
            // Only this path keeps the raw JSON, which printMSDKParam logs.
            tickets.msdkTicketJson = msdkJsonStr;
        }

        Globals.setMSDKTickets(tickets);
        printMSDKParam();
        return tickets;
    }

    public static MSDKTickets updateTicketsFromInit(JSONObject jsonObject) {
        MSDKTickets tickets = parseTickets(jsonObject);
        Globals.setMSDKTickets(tickets);
        return tickets;
    }


    public static void printMSDKParam() {
        // Logs only when Configs.isDebug or Configs.isWhite is set.
        if (Configs.isDebug || Configs.isWhite) {
            String msdkJsonStr = Globals.getMsdkTicketsSafe().msdkTicketJson;
            if (msdkJsonStr != null) {
                TMELog.d(TAG, TAG_MSDK_PARAM + msdkJsonStr);
            }
        }
    }


    public static void printInitParam(String params) {
        TMELog.d(TAG, TAG_INIT + params);
    }

    @Override
    public String toString() {
        // Leaves out msdkTicketJson.
        return "MSDKTickets{" +
                "msdkUrlParams='" + msdkUrlParams + '\'' +
                ", pf='" + pf + '\'' +
                ", pfkey='" + pfkey + '\'' +
                ", msdkToken='" + msdkToken + '\'' +
                '}';
    }
}
