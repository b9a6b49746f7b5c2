/*
 * Posts a finished game's score to the scores server on its own thread and sends at most one
 * result code back through the owner's handler. The constructor stores the game data and derives a
 * session key by hashing the preference file name, app key, score, game time and OS version. run
 * builds a form-encoded POST from the game data, the owner's speed figure and device details, then
 * reads the first response line as an integer. cancelUpload interrupts the thread and aborts the
 * request, and once interrupted the thread sends nothing.
 */
package com.pelnevio.AntivirusLaser;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*
 * Thread that handles communication with the server.
 */
class UploadThread extends Thread {
  final AntivirusLaser owner;
  private String appKey, sessionKey, playerName, brand, osVersion;
  private int stage, score, version;
  private long gameTimeMs;
  HttpClient httpClient;
  HttpPost httpPost;
  public UploadThread(AntivirusLaser owner, String appKey, int stage, int score, long gameTimeMs, int version, String playerName, String brand, String osVersion) {
    this.owner = owner;
    this.appKey = appKey;
    this.stage = stage;
    this.score = score;
    this.gameTimeMs = gameTimeMs;
    this.version = version;
    this.playerName = playerName;
    this.brand = brand;
    this.osVersion = osVersion;
    // Example: app key abc, score 500, game time 60000 and OS version 4 hash the text
    // AntivirusLaserPrefabc500600004.
    sessionKey = owner.md5("AntivirusLaserPref" + this.appKey + this.score + this.gameTimeMs + this.osVersion);
  }
  /**
   * httpPost stays null until run creates it, so an earlier call only sets the interrupt. After
   * that, abort makes a blocked execute fail, and the interrupt flag keeps that failure from being
   * reported.
   */
  public void cancelUpload() {
    this.interrupt();
    if (httpPost != null) httpPost.abort();
  }
  @Override
  public void run() {
    String result;
    // Stays -255 if the first response line is missing or not an integer, since parseInt throws
    // for both.
    int code = -255;
    httpClient = new DefaultHttpClient();
    // Base address comes from the server preference, falling back to the built-in host.
    httpPost = new HttpPost(owner.prefs.getString("server", "http://scores.example") + "/android/AntivirusLaser/add.php");
    try {
      List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(2);
      urlParameters.add(new BasicNameValuePair("appkey", appKey));
      urlParameters.add(new BasicNameValuePair("stage", String.valueOf(stage)));
      urlParameters.add(new BasicNameValuePair("score", String.valueOf(score)));
      urlParameters.add(new BasicNameValuePair("gametimems", String.valueOf(gameTimeMs)));
      urlParameters.add(new BasicNameValuePair("ver", String.valueOf(version)));
      urlParameters.add(new BasicNameValuePair("name", playerName));
      urlParameters.add(new BasicNameValuePair("brand", this.brand));
      urlParameters.add(new BasicNameValuePair("osver", osVersion));
      urlParameters.add(new BasicNameValuePair("sessionkey", sessionKey));
      urlParameters.add(new BasicNameValuePair("mark", String.valueOf(owner.speedFactor)));
      urlParameters.add(new BasicNameValuePair("manuf", Build.MANUFACTURER));
      urlParameters.add(new BasicNameValuePair("os", Build.FINGERPRINT));
      urlParameters.add(new BasicNameValuePair("id", Settings.Secure.getString(owner.getContentResolver(), Settings.Secure.ANDROID_ID)));
      httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF8"));
      HttpResponse response = httpClient.execute(httpPost);
      BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      result = rd.readLine();
      try {
        code = Integer.parseInt(result);
      } catch (NumberFormatException nfe) {}
      Message msg = owner.handler.obtainMessage();
      Bundle b = new Bundle();
      b.putInt("code", code);
      msg.setData(b);
      // Each path builds one message and sends it only if the upload has not been cancelled.
      if (!isInterrupted()) owner.handler.sendMessage(msg);
    } catch (ClientProtocolException cpe) {
      Message msg = owner.handler.obtainMessage();
      Bundle b = new Bundle();
      b.putInt("code", -256);
      msg.setData(b);
      if (!isInterrupted()) owner.handler.sendMessage(msg);
    } catch (IOException ioe) {
      Message msg = owner.handler.obtainMessage();
      Bundle b = new Bundle();
      b.putInt("code", -257);
      msg.setData(b);
      if (!isInterrupted()) owner.handler.sendMessage(msg);
    } finally {
      // Shuts down the client's connections whether the request succeeded, failed or was aborted.
      httpClient.getConnectionManager().shutdown();
    }
  }
}
