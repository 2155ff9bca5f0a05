/*
 * Returns a new com.b.a.a_2.a_3 built from the given slug.
 */
package com.b;

public final class a_2 {
  public static com.b.a.a_2.a_3 a(String slug) {
    return new com.b.a.a_2.a_3<>(slug);
  }
}
