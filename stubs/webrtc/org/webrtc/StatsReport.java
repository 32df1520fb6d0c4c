// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): one statistics report.
package org.webrtc;

public class StatsReport {
}
