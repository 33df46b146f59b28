/*
 * Reads the server's news timestamp without fetching a body. connect sends a HEAD request to url,
 * and convertResponse parses the last-modified header into epoch milliseconds stored in
 * NewsRes.last_update. Both callbacks do nothing.
 */
package com.quatera.moo.api.news;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.news.model.NewsRes;
import com.quatera.moo.framework.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class News extends AbstractHttp<NewsRes> {
  public News(String url) {
    this.url = url;
  }

  @Override
  public void onSuccess(NewsRes res) {

  }

  @Override
  protected NewsRes convertResponse(Net.HttpResponse response) throws Exception {
    // Locale.ENGLISH keeps day and month names parseable on a device of any locale.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    // A malformed header throws a ParseException out of convertResponse, and no NewsRes is built.
    long lastModifiedTime = sdf.parse(response.getHeader("last-modified")).getTime();
    NewsRes res = new NewsRes();
    res.last_update = lastModifiedTime;
    return res;
  }

  @Override
  public void onFailure(int status, byte[] body) {

  }

  @Override
  public void connect(Environment env) {
    // HEAD returns only headers, which is all convertResponse reads; no session or json is
    // involved.
    Net.HttpRequest request = new Net.HttpRequest("HEAD");
    request.setUrl(url);
    connectInternal(env, request);
  }
}
