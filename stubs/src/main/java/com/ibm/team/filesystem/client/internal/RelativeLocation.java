/*
 * Stand-in for the file system library's relative path.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;

import java.util.Arrays;
import java.util.List;

/** A relative path; equal by segments, shown as "a/b/c". */
public class RelativeLocation implements IRelativeLocation {
    private final String[] segments;

    public RelativeLocation(List<String> segments) { this(segments.toArray(new String[0])); }

    public RelativeLocation(String[] segments) { this.segments = segments.clone(); }

    public String[] segments() { return segments.clone(); }

    public String segment(int i) { return segments[i]; }

    public IRelativeLocation removeFirstSegments(int n) { return new RelativeLocation(Arrays.copyOfRange(segments, Math.min(n, segments.length), segments.length)); }

    public IRelativeLocation removeLastSegments(int n) { return new RelativeLocation(Arrays.copyOf(segments, Math.max(0, segments.length - n))); }

    @Override
    public boolean equals(Object o) { return o instanceof IRelativeLocation r && Arrays.equals(segments, r.segments()); }

    @Override
    public int hashCode() { return Arrays.hashCode(segments); }

    @Override
    public String toString() { return String.join("/", segments); }
}
