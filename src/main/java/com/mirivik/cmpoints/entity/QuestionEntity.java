/*
 * Plain public-field pair holding a question and its answer text.
 */
package com.mirivik.cmpoints.entity;

public class QuestionEntity {
    public String question;
    public String answer;
}
