/*
 * Holds the four parts of a parsed mailto: link in package-private final fields, set once by
 * MobileUtils.mailto and read by getMailtoIntent.
 */
package com.weldafen.mobile;

/**
 * The fields of a mailto: link, as MobileUtils.mailto parses them.
 */
public class MailtoObject {
    final String to;
    final String cc;
    final String subject;
    final String body;

    MailtoObject(String to, String cc, String subject, String body) {
        this.to = to;
        this.cc = cc;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public String toString() {
        return "MailtoObject{to=" + to + ", cc=" + cc + ", subject=" + subject + ", body=" + body + "}";
    }
}
