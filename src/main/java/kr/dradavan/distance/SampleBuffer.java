package kr.dradavan.distance;

/**
 * Holds eight float samples plus a count; reset zeroes all eight slots and sets the count to 0.
 */
class SampleBuffer {
    float[] samples = new float[8];
    int count = 0;

    SampleBuffer(DistanceView view, EmptyHolder holder) {
    }

    static void reset(SampleBuffer buffer) {
        for (int i = 0; i < 8; i++) {
            buffer.samples[i] = 0.0f;
        }
        buffer.count = 0;
    }
}
