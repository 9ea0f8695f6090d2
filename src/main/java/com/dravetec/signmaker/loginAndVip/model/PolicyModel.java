/*
 * Holds the parsed policy reply: a status code and the page text inside obj.
 */
package com.dravetec.signmaker.loginAndVip.model;

/** Reply of api/getPolicy. */
public class PolicyModel {
    public int code;
    public Obj obj;

    public static class Obj {
        /** The policy page, HTML-escaped. */
        public String privContent;
    }
}
