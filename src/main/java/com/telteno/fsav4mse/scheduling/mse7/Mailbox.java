package com.telteno.fsav4mse.scheduling.mse7;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mailbox name in a task's included or excluded mailbox list. A list is stored as one text
 * block with one quoted name per line, the same way as PublicFolder stores folders.
 */
final class Mailbox {
    /**
     * One quoted name per line. The greedy group lets names contain quotes.
     */
    private static final Pattern SERIALIZED_MAILBOX_PATTERN = Pattern.compile("\"(.+)\"");

    /**
     * Lines that do not match are skipped; null or an empty string gives an empty list.
     */
    static List<Mailbox> deserializeMailboxes(final String mailboxesStr) {
        final List<Mailbox> mailboxes = new ArrayList<Mailbox>();
        if (mailboxesStr == null) {
            return mailboxes;
        }
        for (final String mailboxStr : mailboxesStr.split("\n")) {
            final Matcher matcher = SERIALIZED_MAILBOX_PATTERN.matcher(mailboxStr.trim());
            if (matcher.matches()) {
                mailboxes.add(new Mailbox(matcher.group(1)));
            }
        }
        return mailboxes;
    }

    static String serializeMailboxes(final List<Mailbox> mailboxes) {
        final StringBuilder builder = new StringBuilder();
        for (final Mailbox mailbox : mailboxes) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append("\"").append(mailbox.getName()).append("\"");
        }
        return builder.toString();
    }

    private String name;

    Mailbox(final String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
