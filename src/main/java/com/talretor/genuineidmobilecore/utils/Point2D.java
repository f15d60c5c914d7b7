/*
 * A mutable 2D point with float coordinates and an extra area value that starts at 0.
 */
package com.talretor.genuineidmobilecore.utils;

public class Point2D {
  private float _x;
  private float _y;
  private float _area;

  /**
   * Reads only the first two elements, and a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public Point2D( float[] point ){
    x( point[0] );
    y( point[1] );
    set_area( 0.0f );
  }
  
  public Point2D() {
    x( 0.0f );
    y( 0.0f );
    set_area( 0.0f );
  }
  
  public Point2D( float x, float y ){
    x( x );
    y( y );
    set_area( 0.0f );
  }
  
  public float x() {
    return _x;
  }

  public void x( float x ) {
    this._x = x;
  }

  public float y() {
    return _y;
  }

  public void y( float y ) {
    this._y = y;
  }

  public float get_area() {
    return _area;
  }

  public void set_area( float _area ) {
    this._area = _area;
  }
  
  public String toString() {
    String str = "[" + x() + ", " + y();
    
    // Since area starts at 0, it is printed unless set negative: (1,2) prints [1.0, 2.0, 0.0].
    if( get_area() >= 0.0f )
      str += ", " + get_area();
    
    return str + "]";
  }
  
  /**
   * The difference is a new point whose area is reset to 0.
   */
  public Point2D subtract( Point2D p ) {
    return new Point2D( x() - p.x(), y() - p.y() );
  }
}
