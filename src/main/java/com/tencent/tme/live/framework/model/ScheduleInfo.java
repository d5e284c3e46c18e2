/*
 * Turns a schedule response into a per-day list: each day holds a timestamp and seasons, each
 * season holds matches and stages, and each match holds two teams with their scores. The public
 * parseSeasonList walks "day_list" and passes each day's "season_list" to the private JSONArray
 * overload of the same name. That overload calls parseMatchList and parseStageList, and parseMatch
 * builds one Team. At every level, array entries that are not JSON objects are skipped. An absent
 * nested array leaves the matching list field null rather than empty.
 */
package com.tencent.tme.live.framework.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleInfo {
    /**
     * Read from date_timestamp; 0 when the key is missing.
     */
    public long timestamp;
    public List<Season> seasons;

    public static class Season {

        public String seasonId;

        /**
         * Filled from the season_info key, or "" when it is absent.
         */
        public String seanInfo;

        /**
         * Stays null when the season has no match_list, and likewise stageList without stage_list.
         */
        public List<Match> matchList;

        public List<Stage> stageList;
    }

    public static class Stage {
        public String stageInfo = "";
        /**
         * Stays null when schedule_id_list is missing. Match.matchId is filled from the
         * schedule_id key.
         */
        public List<String> scheduleIdList = null;
    }

    public static class Match {
        public String matchId;
        /**
         * Built from teamA_info and teamB_info; stays null when that object is absent.
         */
        public Team leftTeam;
        public Team rightTeam;
        /**
         * Scores, matchTime and status default to 0 when their keys are missing.
         */
        public int leftTeamScore;
        public int rightTeamScore;
        public long matchTime;
        public int status;

        @Override
        public String toString() {
            return "Match{" +
                    "matchId='" + matchId + '\'' +
                    ", leftTeam=" + leftTeam +
                    ", rightTeam=" + rightTeam +
                    ", leftTeamScore=" + leftTeamScore +
                    ", rightTeamScore=" + rightTeamScore +
                    ", matchTime=" + matchTime +
                    ", status=" + status +
                    '}';
        }
    }

    public static class Team {
        public String teamId;
        public String teamName;
        public String teamLogo;

        @Override
        public String toString() {
            return "Team{" +
                    "teamId='" + teamId + '\'' +
                    ", teamName='" + teamName + '\'' +
                    ", teamLogo='" + teamLogo + '\'' +
                    '}';
        }
    }

    /**
     * response must be non-null. A missing day_list gives an empty list, and a day without
     * season_list keeps seasons null.
     */
    public static List<ScheduleInfo> parseSeasonList(JSONObject response) {
        List<ScheduleInfo> schedules = new ArrayList<>();
        JSONArray daylist = response.optJSONArray("day_list");
        if (daylist != null) {
            for (int i = 0; i < daylist.length(); i++) {
                JSONObject item = daylist.optJSONObject(i);

                if (item != null) {
                    ScheduleInfo schedule = new ScheduleInfo();
                    schedule.timestamp = item.optLong("date_timestamp");
                    JSONArray seasons = item.optJSONArray("season_list");
                    if (seasons != null) {
                        // Resolved by argument type to the private JSONArray overload.
                        schedule.seasons = parseSeasonList(seasons);
                    }
                    schedules.add(schedule);
                }
            }
        }
        return schedules;
    }

    private static List<Season> parseSeasonList(JSONArray array) {
        List<Season> seasonList = new ArrayList<>();
        // array must be non-null; every caller checks before calling.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Season season = new Season();
                season.seasonId = item.optString("season_id", "");
                season.seanInfo = item.optString("season_info", "");
                JSONArray matchList = item.optJSONArray("match_list");
                JSONArray stages = item.optJSONArray("stage_list");
                if (matchList != null) {
                    season.matchList = parseMatchList(matchList);
                }
                if (stages != null) {
                    season.stageList = parseStageList(stages);
                }
                seasonList.add(season);
            }
        }
        return seasonList;
    }

    private static List<Match> parseMatchList(JSONArray array) {
        List<Match> matchList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Match match = new Match();
                // matchId is read from schedule_id.
                match.matchId = item.optString("schedule_id", "");
                JSONObject left = item.optJSONObject("teamA_info");
                if (left != null) {
                    match.leftTeam = parseMatch(left);
                }
                JSONObject right = item.optJSONObject("teamB_info");
                if (right != null) {
                    match.rightTeam = parseMatch(right);
                }
                match.leftTeamScore = item.optInt("teamA_score");
                match.rightTeamScore = item.optInt("teamB_score");
                match.matchTime = item.optLong("match_time");
                match.status = item.optInt("status");
                matchList.add(match);
            }
        }
        return matchList;
    }

    private static List<Stage> parseStageList(JSONArray array) {
        List<Stage> stageList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Stage stage = new Stage();
                stage.stageInfo = item.optString("stage_info", "");
                JSONArray scheduleIds = item.optJSONArray("schedule_id_list");
                if (scheduleIds != null) {
                    List<String> scheduleIdList = new ArrayList<>();
                    for (int j = 0; j < scheduleIds.length(); j++) {
                        // optString stores non-string entries in their string form.
                        scheduleIdList.add(scheduleIds.optString(j));
                    }
                    stage.scheduleIdList = scheduleIdList;
                }
                stageList.add(stage);
            }
        }
        return stageList;
    }

    /**
     * Given null it returns a Team with all fields null; callers here only pass non-null objects.
     */
    private static Team parseMatch(JSONObject object) {
        Team team = new Team();
        if (object != null) {
            team.teamId = object.optString("team_id", "");
            team.teamName = object.optString("team_name", "");
            team.teamLogo = object.optString("team_logo", "");
        }
        return team;
    }
}
