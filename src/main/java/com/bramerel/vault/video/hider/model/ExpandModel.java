/*
 * Plain mutable holder with no logic; nothing here checks that a question or an answer was set
 * before it is read.
 */
package com.bramerel.vault.video.hider.model;

/** One question of the FAQ with its answer, and whether the answer is shown. */
public class ExpandModel {
    private String question;
    private String answer;
    /**
     * False until setExpanded runs, so a new entry starts with its answer hidden.
     */
    private boolean expanded;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
