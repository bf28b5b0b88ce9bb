/*
 * Holds no fields or methods; its instances carry no data.
 */
package kr.dradavan.distance;

class EmptyHolder {
}
