package kr.dradavan.distance;

/**
 * Holds eight float samples plus a ring index; initSamples zeroes all eight slots and sets the
 * index to 0.
 */
class SampleBuffer {
    float[] samples = new float[8];
    int index = 0;

    SampleBuffer(DistanceView view, EmptyHolder holder) {
    }

    void initSamples() {
        for (int i = 0; i < 8; i++) {
            samples[i] = 0.0f;
        }
        index = 0;
    }
}
