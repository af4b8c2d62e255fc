// Stand-in for the Helpshift SDK's obfuscated install config f_2 and its builder f_2.a_2: the
// builder's a(int) sets the notification icon, a() builds the config.
package com.helpshift;

public final class f_2 {
    private final int notificationIcon;

    private f_2(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public static final class a_2 {
        private int notificationIcon;

        public a_2 a(int iconResId) {
            notificationIcon = iconResId;
            return this;
        }

        public f_2 a() {
            return new f_2(notificationIcon);
        }
    }
}
