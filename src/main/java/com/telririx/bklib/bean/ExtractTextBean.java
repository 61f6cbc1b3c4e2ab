/*
 * Holds an id, a list of ChoiceBean and a UsageBean with three int token counts, of which only
 * total_tokens is exposed through a getter.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class ExtractTextBean {
    private String id;
    private List<ChoiceBean> choices;
    private UsageBean usage;

    public List<ChoiceBean> getChoices() {
        return choices;
    }

    public UsageBean getUsage() {
        return usage;
    }

    public static class UsageBean {
        private int prompt_tokens;
        private int completion_tokens;
        private int total_tokens;

        public int getTotal_tokens() {
            return total_tokens;
        }
    }
}
