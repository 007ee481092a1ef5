package com.jaltato.sijixing.jgpush;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义常驻Service
 */
public class JGServer extends JCommonService {
}
