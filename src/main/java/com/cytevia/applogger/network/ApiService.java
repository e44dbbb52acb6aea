package com.cytevia.applogger.network;

import c.a.g_2;

import d.d0;

import g.l;
import g.q.o;
import g.q.x;

/**
 * Api service
 */
public interface ApiService {

    /**
     * 上传日志到服务器
     */
    @g.q.e_2
    @o
    g_2<l<d0>> uploadLog(@x String receiverUrl, @g.q.c_2("logData") String logData);
}
