// Stand-in for Tencent's SuperPlayer SDK (outside code): the definitions a video id offers.
package com.tencent.superplayer.api;

import java.util.ArrayList;

/**
 * Copies the given definition list and keeps the current definition, which may be null; toString
 * shows its name and the count.
 */
public class TVideoNetInfo {
    private final ArrayList<DefinitionInfo> definitionList = new ArrayList<>();
    private DefinitionInfo currentDefinition;

    public static class DefinitionInfo {
        private final String defn;
        private final String defnRate;

        DefinitionInfo(String defn, String defnRate) {
            this.defn = defn;
            this.defnRate = defnRate;
        }

        public String getDefn() {
            return defn;
        }

        public String getDefnRate() {
            return defnRate;
        }
    }

    TVideoNetInfo(ArrayList<DefinitionInfo> list, DefinitionInfo current) {
        definitionList.addAll(list);
        currentDefinition = current;
    }

    public ArrayList<DefinitionInfo> getDefinitionList() {
        return definitionList;
    }

    public DefinitionInfo getCurrentDefinition() {
        return currentDefinition;
    }

    @Override
    public String toString() {
        return "TVideoNetInfo{current=" + (currentDefinition == null ? null : currentDefinition.defn)
                + ", count=" + definitionList.size() + "}";
    }
}
