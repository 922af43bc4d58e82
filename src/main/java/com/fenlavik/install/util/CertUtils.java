package com.fenlavik.install.util;

import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.FileUtils;

import java.io.File;

/**
 * @Description 公钥证书
 * @FileName: CertUtils
 */
public class CertUtils {

    private static final String PUBLIC_CERTS = "publicCerts.keystore";

    /**
     * Copies cert/publicCerts.keystore, found through the class loader of clazz, into config/.
     */
    public static void copyPublicCerts(Class<?> clazz) {
        FileUtils.writeFromStream(clazz.getClassLoader().getResourceAsStream("cert/" + PUBLIC_CERTS),
                new File(EnvUtils.getConfigPath(), PUBLIC_CERTS));
    }
}
