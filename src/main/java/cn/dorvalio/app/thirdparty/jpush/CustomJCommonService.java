/*
 * Subclasses JPush's JCommonService without overriding anything, so all behaviour is inherited.
 */
package cn.dorvalio.app.thirdparty.jpush;

import cn.jpush.android.service.JCommonService;

public class CustomJCommonService extends JCommonService {
}
