/*
 * Declares an empty subclass of the JPush common service, inheriting all of its behavior
 * unchanged.
 */
package com.cytevia.oocllite.service;

import cn.jpush.android.service.JCommonService;

public class NotificationService extends JCommonService  {

}
