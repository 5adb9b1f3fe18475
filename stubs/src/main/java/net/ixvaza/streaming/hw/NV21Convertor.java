/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * the converter of camera frames to the encoder's colour format (no encoder here, so nothing to convert). */
package net.ixvaza.streaming.hw;

public class NV21Convertor {
}
