/*
 * Checks whether a URL may be opened by matching its protocol, host and path against a fixed allow
 * list, and reports network availability from an Environment. Both isValidUrl overloads apply the
 * same rules, one to a parsed string and one to separate parts.
 */
package com.quatera.moo.logic;

import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil
{
    private static class AllowedUrlSpec
    {
        private String host;
        private String path;
        public AllowedUrlSpec(String host, String path)
        {
            this.host = host;
            this.path = path;
        }
    }

    /**
     * A host must match exactly. An empty path allows any path on that host. Otherwise the URL
     * path must be the given folder or lie under it.
     */
    private static final AllowedUrlSpec[] ALLOWED_HOSTS = new AllowedUrlSpec[]{
            new AllowedUrlSpec("app.vendor.example", ""),
            new AllowedUrlSpec("assets.vendor.example", ""),
            new AllowedUrlSpec("s3-ap-northeast-1.amazonaws.com", "/app.vendor.example"),
    };

    private HttpUtil()
    {
    }

    /**
     * Only http and https pass. The first entry whose host equals the URL's host decides the
     * result, with a case-sensitive comparison. A folder path "/f" admits "/f" and "/f/a.png" but
     * not "/fa". Unparseable input is logged and gives false.
     */
    public static boolean isValidUrl(final String url)
    {
        try
        {
            URL urlSpec = new URL(url);
            final String protocol = urlSpec.getProtocol();
            if (!("https".equals(protocol) || "http".equals(protocol)))
                return false;
            for (AllowedUrlSpec allowedHost : ALLOWED_HOSTS)
            {
                if (allowedHost.host.equals(urlSpec.getHost()))
                {
                    if (allowedHost.path.isEmpty() || urlSpec.getPath().equals(allowedHost.path)
                            || urlSpec.getPath().startsWith(allowedHost.path + "/"))
                        return true;
                    else
                        return false;
                }
            }
            return false;
        } catch (MalformedURLException e)
        {
            Logger.debug("PurchaseBonusManager malformed URL " + url, e);
        }
        return false;
    }

    /**
     * Same rule as the string overload, applied to parts the caller has already split.
     */
    public static boolean isValidUrl(final String protocol, final String host, final String path)
    {
        if (!("https".equals(protocol) || "http".equals(protocol)))
            return false;
        for (AllowedUrlSpec allowedHost : ALLOWED_HOSTS)
        {
            if (allowedHost.host.equals(host))
            {
                if (allowedHost.path.isEmpty() || path.equals(allowedHost.path)
                        || path.startsWith(allowedHost.path + "/"))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * With no Environment, the check reports connected only in debug-mode packages.
     */
    public static boolean isNetworkAvailable(Environment env)
    {
        if (env == null)
        {
            Logger.debug("env is null. Cannot check network status.");
            if (PackageType.isDebugModePackage())
                return true;
            return false;
        }

        return env.isConnectedNetwork();
    }
}
