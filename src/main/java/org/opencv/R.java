package org.opencv;

public final class R
{
  public static final class attr
  {
    public static final int camera_id = 2130771969;
    public static final int show_fps = 2130771968;
  }

  public static final class id
  {
    public static final int any = 2131034112;
    public static final int back = 2131034113;
    public static final int front = 2131034114;
  }

  public static final class styleable
  {
    public static final int[] CameraBridgeViewBase = { 2130771968, 2130771969 };
    public static final int CameraBridgeViewBase_camera_id = 1;
    public static final int CameraBridgeViewBase_show_fps = 0;
  }
}
