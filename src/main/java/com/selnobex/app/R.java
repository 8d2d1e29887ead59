package com.selnobex.app;

public final class R {
  private R() {}
}
