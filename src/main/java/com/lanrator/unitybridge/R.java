package com.lanrator.unitybridge;

public final class R
{
  public final static class attr
  {
  }
  public final static class drawable
  {
    public static int ic_launcher=0x7f020000;
  }
  public final static class layout
  {
    public static int main=0x7f030000;
  }
  public final static class raw
  {
    public static int ford_gt_start=0x7f040000;
  }
  public final static class string
  {
    public static int app_name=0x7f050000;
  }
}
