/*
 * Immutable value for one reported spyware entry as shown in a detected-spyware row. It holds raw
 * severity and timestamp ints for sorting beside their display strings, the reporting host, a
 * status text, and a flag that makes the status column draw the alert icon. Host status tables
 * build these records, and the editor's column properties and status renderer read them.
 */
package com.telteno.fsasw.ignored;

import com.telteno.fspms.api.domain.Host;

/**
 * Record containing spyware name, type and severity.
 */
final class SpywareTableRecord {
  private final String name;
  private final String type;
  private final int severity;
  private final String severityString;
  private final Host host;
  private final String status;
  /**
   * When true, the status cell draws exactly one alert icon; QuarantineTable always passes false.
   */
  private final boolean unsafe;
  private final int timestamp;
  private final String timestampString;

  /**
   * Stores each argument as given, with no null checks.
   */
  SpywareTableRecord(final String name, final String type, final int severity,
      final String visualSeverityString, final Host host, final String status,
      final boolean unsafe, int timestamp, String timestampString) {
    this.name = name;
    this.type = type;
    this.severity = severity;
    this.severityString = visualSeverityString;
    this.host = host;
    this.status = status;
    this.unsafe = unsafe;
    this.timestamp = timestamp;
    this.timestampString = timestampString;
  }

  String getName() {
    return this.name;
  }

  String getType() {
    return this.type;
  }

  int getSeverity() {
    return this.severity;
  }

  String getSeverityString() {
    return this.severityString;
  }

  Host getHost() {
    return this.host;
  }

  String getStatus() {
    return this.status;
  }

  boolean isUnsafe() {
    return this.unsafe;
  }

  int getTimestamp() {
    return timestamp;
  }

  String getTimestampString() {
    return timestampString;
  }
}
