/*
 * Lists the fields of a scheduled scan task; each constant holds its position in a task's setting
 * row and a type code. TaskSettings implementations use the position to read and write the row.
 * The positions run 0 to 44 in declaration order, so each one matches the constant's ordinal.
 */
package com.telteno.fsav4mse.scheduling.mse7;

public enum TaskSetting {

    ID(0, 1),
    ACTIVE(1, 0),
    NAME(2, 6),
    FREQUENCY(3, 0),
    START_TIME(4, 0),
    SCAN_MAILBOXES(5, 0),
    INCLUDED_MAILBOXES(6, 6),
    EXCLUDED_MAILBOXES(7, 6),
    SCAN_PUBLIC_FOLDERS(8, 0),
    INCLUDED_FOLDERS(9, 6),
    EXCLUDED_FOLDERS(10, 6),
    INCREMENTAL_SCANNING(11, 0),
    STRIP_ATTACHMENTS(12, 0),
    LIST_OF_ATTACHMENTS_TO_STRIP(13, 6),
    EXCLUDE_FROM_ATTACHMENT_STRIPPING(14, 6),
    QUARANTINE_STRIPPED_ATTACHMENTS(15, 0),
    DO_NOT_QUARANTINE_THESE_ATTACHMENTS(16, 6),
    STRIPPED_REPLACEMENT_TEXT(17, 6),
    SCAN_MESSAGES_FOR_VIRUSES(18, 0),
    LIST_OF_ATTACHMENTS_TO_SCAN(19, 6),
    EXCLUDE_FROM_VIRUS_SCANNING(20, 6),
    HEURISTIC_SCANNING(21, 0),
    SANDBOX_SCANNING(22, 0),
    ATTEMPT_TO_DISINFECT_INFECTED_ATTACHMENTS(23, 0),
    QUARANTINE_INFECTED_ATTACHMENTS(24, 0),
    DO_NOT_QUARANTINE_THESE_INFECTIONS(25, 6),
    INFECTED_REPLACEMENT_TEXT(26, 6),
    SCAN_ARCHIVES(27, 0),
    LIST_OF_FILES_TO_SCAN_INSIDE_ARCHIVES(28, 6),
    EXCLUDE_FROM_ARCHIVE_SCANNING(29, 6),
    MAX_LEVELS_IN_NESTED_ARCHIVES(30, 0),
    ACTION_ON_MAX_NESTED_ARCHIVES(31, 0),
    ACTION_ON_PASSWORD_PROTECTED_ARCHIVES(32, 0),
    QUARANTINE_DROPPED_ARCHIVES(33, 0),
    SCAN_MESSAGES_FOR_GRAYWARE(34, 0),
    ACTION_ON_GRAYWARE(35, 0),
    GRAYWARE_EXCLUSION_LIST(36, 6),
    QUARANTINE_GRAYWARE(37, 0),
    DO_NOT_QUARANTINE_THESE_GRAYWARE(38, 6),
    GRAYWARE_REPLACEMENT_TEXT(39, 6),
    INTELLIGENT_FILE_TYPE_RECOGNITION(40, 0),
    MAX_LEVELS_OF_NESTED_MESSAGES(41, 0),
    DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES(42, 0),
    LIST_OF_DISALLOWED_FILES_TO_DETECT(43, 6),
    ACTION_ON_ARCHIVES_WITH_DISALLOWED_FILES(44, 0);

    /**
     * Index into the task row array and column number in the MIB table; a setting is usable only
     * while this index is below the column count for the MIB version.
     */
    private final int fieldIndex;

    /**
     * Type code kept per setting and returned by getType; the constants use 0, 1 and 6.
     */
    private final int type;

    TaskSetting(final int fieldIndex, final int type) {
	this.fieldIndex = fieldIndex;
	this.type = type;
    }

    public int getFieldIndex() {
	return fieldIndex;
    }

    public int getType() {
	return type;
    }

}
