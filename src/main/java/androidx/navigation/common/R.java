package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    public static int action = 0x7f030000;

    public static int argType = 0x7f03002c;

    public static int destination = 0x7f03006e;

    public static int enterAnim = 0x7f030088;

    public static int exitAnim = 0x7f030089;

    public static int launchSingleTop = 0x7f0300ad;

    public static int mimeType = 0x7f0300c4;

    public static int nullable = 0x7f0300cb;

    public static int popEnterAnim = 0x7f0300d5;

    public static int popExitAnim = 0x7f0300d6;

    public static int popUpTo = 0x7f0300d7;

    public static int popUpToInclusive = 0x7f0300d8;

    public static int popUpToSaveState = 0x7f0300d9;

    public static int restoreState = 0x7f0300e7;

    public static int route = 0x7f0300e8;

    public static int startDestination = 0x7f0300fb;

    public static int uri = 0x7f030133;

    private attr() {}
  }

  public static final class styleable {
    public static int NavAction_android_id;

    public static int NavAction_destination = 1;

    public static int NavAction_enterAnim = 2;

    public static int NavAction_exitAnim = 3;

    public static int NavAction_launchSingleTop = 4;

    public static int NavAction_popEnterAnim = 5;

    public static int NavAction_popExitAnim = 6;

    public static int NavAction_popUpTo = 7;

    public static int NavAction_popUpToInclusive = 8;

    public static int NavAction_popUpToSaveState = 9;

    public static int NavAction_restoreState = 10;

    public static int NavArgument_android_defaultValue = 1;

    public static int NavArgument_android_name;

    public static int NavArgument_argType = 2;

    public static int NavArgument_nullable = 3;

    public static int NavDeepLink_action = 1;

    public static int NavDeepLink_android_autoVerify;

    public static int NavDeepLink_mimeType = 2;

    public static int NavDeepLink_uri = 3;

    public static int NavGraphNavigator_startDestination;

    public static int Navigator_android_id = 1;

    public static int Navigator_android_label;

    public static int Navigator_route = 2;

    public static int[] NavAction = {
      0x010100d0, 0x7f03006e, 0x7f030088, 0x7f030089, 0x7f0300ad, 0x7f0300d5, 0x7f0300d6, 0x7f0300d7,
      0x7f0300d8, 0x7f0300d9, 0x7f0300e7
    };

    public static int[] NavArgument = {0x01010003, 0x010101ed, 0x7f03002c, 0x7f0300cb};

    public static int[] NavDeepLink = {0x010104ee, 0x7f030000, 0x7f0300c4, 0x7f030133};

    public static int[] NavGraphNavigator = {0x7f0300fb};

    public static int[] Navigator = {0x01010001, 0x010100d0, 0x7f0300e8};

    private styleable() {}
  }
}
