package com.elravo.replace.notification;

import com.elravo.sdk.util.ResUtil;

/**
 * 按名字查找宿主包里的资源 id，即 {@link ResUtil} 的查找，找不到返回 0.
 */
public class ShellResourceHelper extends ResUtil {
}
