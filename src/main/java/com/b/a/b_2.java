/*
 * Holds either a result of type T or an error, never both, and a() reports success when the error
 * is null.
 */
package com.b.a;

import okhttp3.Response;

public final class b_2<T> {
  final T a;
  public final com.b.c.a_2 b;
  public Response c;

  public static <T> b_2<T> a(T v) {
    return new b_2<>(v);
  }

  public static <T> b_2<T> a(com.b.c.a_2 error) {
    return new b_2<>(error);
  }

  private b_2(T result) {
    this.a = result;
    this.b = null;
  }

  private b_2(com.b.c.a_2 error) {
    this.a = null;
    this.b = error;
  }

  public final boolean a() {
    return this.b == null;
  }
}
