/*
 * Abstract callback that receives a horizontal and a vertical angle as floats.
 */
package kr.dradavan.distance;

public abstract class AngleCallback {
    public abstract void setAngles(float horizontal, float vertical);
}
