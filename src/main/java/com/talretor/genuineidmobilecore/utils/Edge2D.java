/*
 * Holds a line segment as an array of two Point2D and measures its Euclidean length.
 */
package com.talretor.genuineidmobilecore.utils;

public class Edge2D {
  private Point2D _vertices[] = new Point2D[2];

  public Edge2D() {
    set_vertices(new Point2D[]{new Point2D(), new Point2D()});
  }

  public Edge2D( Point2D p1, Point2D p2 ) {
    set_vertices(new Point2D[]{p1, p2});
  }

  /**
   * Returns the array itself, so a caller's changes alter this edge.
   */
  public Point2D[] get_vertices() {
    return _vertices;
  }

  public void set_vertices( Point2D _vertices[] ) {
    this._vertices = _vertices;
  }

  public float length() {
    // Reads only the first two vertices, so points (0,0) and (3,4) give sqrt(9+16)=5.
    return (float)Math.sqrt( Math.pow( get_vertices()[1].x() - get_vertices()[0].x(), 2 ) + Math.pow( get_vertices()[1].y() - get_vertices()[0].y(), 2 ) );
  }
  
  public String toString() {
    String str = "";
    
    for( int i = 0; i < get_vertices().length; i++ )
      str += get_vertices()[i] + " ";
    
    return str;
  }
}
