/*
 * Event ids for opening contact and group details, drawn from the shared base counter, plus key
 * strings for group, user id and user type data.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseEvents;

public class SCFriendListItemEvent extends SCBaseEvents {
    public static final int OPEN_CONTACT_DETAIL = nextEventId();
    public static final int OPEN_GROUP_DETAIL = nextEventId();



    public static final String DATA_GROUP = "fc_data_group";
    public static final String DATA_USER_IDS = "fc_data_userids";
    public static final String DATA_USER_TYPE = "fc_data_user_type";
}
