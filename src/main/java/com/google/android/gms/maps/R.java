package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int ambientEnabled = 2130968633;

    public static final int cameraBearing = 2130968730;

    public static final int cameraMaxZoomPreference = 2130968731;

    public static final int cameraMinZoomPreference = 2130968732;

    public static final int cameraTargetLat = 2130968733;

    public static final int cameraTargetLng = 2130968734;

    public static final int cameraTilt = 2130968735;

    public static final int cameraZoom = 2130968736;

    public static final int latLngBoundsNorthEastLatitude = 2130969171;

    public static final int latLngBoundsNorthEastLongitude = 2130969172;

    public static final int latLngBoundsSouthWestLatitude = 2130969173;

    public static final int latLngBoundsSouthWestLongitude = 2130969174;

    public static final int liteMode = 2130969268;

    public static final int mapType = 2130969271;

    public static final int uiCompass = 2130969764;

    public static final int uiMapToolbar = 2130969765;

    public static final int uiRotateGestures = 2130969766;

    public static final int uiScrollGestures = 2130969767;

    public static final int uiScrollGesturesDuringRotateOrZoom = 2130969768;

    public static final int uiTiltGestures = 2130969769;

    public static final int uiZoomControls = 2130969770;

    public static final int uiZoomGestures = 2130969771;

    public static final int useViewLifecycle = 2130969779;

    public static final int zOrderOnTop = 2130969812;
  }

  public static final class id {
    private id() {}

    public static final int hybrid = 2131296765;

    public static final int none = 2131296967;

    public static final int normal = 2131296968;

    public static final int satellite = 2131297050;

    public static final int terrain = 2131297688;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] MapAttrs = { 2130968633, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130969171, 2130969172, 2130969173, 2130969174, 2130969268, 2130969271, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969779, 2130969812 };

    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_cameraBearing = 1;

    public static final int MapAttrs_cameraMaxZoomPreference = 2;

    public static final int MapAttrs_cameraMinZoomPreference = 3;

    public static final int MapAttrs_cameraTargetLat = 4;

    public static final int MapAttrs_cameraTargetLng = 5;

    public static final int MapAttrs_cameraTilt = 6;

    public static final int MapAttrs_cameraZoom = 7;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;

    public static final int MapAttrs_liteMode = 12;

    public static final int MapAttrs_mapType = 13;

    public static final int MapAttrs_uiCompass = 14;

    public static final int MapAttrs_uiMapToolbar = 15;

    public static final int MapAttrs_uiRotateGestures = 16;

    public static final int MapAttrs_uiScrollGestures = 17;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;

    public static final int MapAttrs_uiTiltGestures = 19;

    public static final int MapAttrs_uiZoomControls = 20;

    public static final int MapAttrs_uiZoomGestures = 21;

    public static final int MapAttrs_useViewLifecycle = 22;

    public static final int MapAttrs_zOrderOnTop = 23;
  }
}
