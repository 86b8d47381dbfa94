// Stand-in for OneSignal's OSNotificationAction (com.onesignal.OSNotificationAction): p.a = its
// ActionType enum. The app reads both p.a.ActionTaken (the enum) and result.b.a (the action's type
// field); one Java class can't hold a field and a member type both named a and still let the
// enum be named as p.a, so the action's fields sit in p.Action: a = type, b = actionID.
package com.onesignal;

public class p {

    public enum a {
        Opened, ActionTaken
    }

    public static class Action {
        public a a;
        public String b;

        Action(a type, String actionId) {
            this.a = type;
            this.b = actionId;
        }
    }
}
