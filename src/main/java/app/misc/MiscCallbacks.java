/*
 * Groups small, unrelated callback bodies in one class. It formats a number as a degree label,
 * ignores several menu events, compares a local and a remote version, pads and unpads cipher
 * blocks, and reports elapsed time since boot.
 */
package app.misc;

import android.content.Context;
import android.os.SystemClock;
import android.view.MenuItem;

import com.google.android.gms.internal.ads.bs;

import java.security.SecureRandom;
import java.text.NumberFormat;

import menu.MenuBuilder;
import menu.MenuCloseCallback;
import menu.MenuSelectionCallback;

import modules.VersionPolicy;
import modules.VersionSource;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;

import ticks.TickSource;

import timers.TimeProvider;

import timing.Clock;

import uptime.UptimeSource;

import app.ui.CurrentValueCalculator;

public final class MiscCallbacks implements CurrentValueCalculator, MenuCloseCallback, TimeProvider, BlockCipherPadding, TickSource, Clock, VersionPolicy, UptimeSource, MenuSelectionCallback {

  @Override
  public String getCurrentValue(int value) {
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(1);
    // For example, 475 gives (475 - 450) / 10 = 2.5 and the text "2.5 °", and 450 gives "0 °". The
    // decimal separator follows the default locale.
    return nf.format((value - 450) / 10.0) + " \u00B0";
  }

  @Override
  public boolean handleSubMenu(MenuBuilder menu) {
    return false;
  }

  @Override
  public bs compareVersions(
          Context context, String string, VersionSource versions) {
    bs result = new bs();
    result.a = versions.getLocalVersion(context, string);
    result.b = versions.getRemoteVersion(context, string, true);
    // c becomes 0 when both versions are 0, -1 when the local version is at least the remote one,
    // and 1 when the remote one is newer. For example, a = 3 and b = 5 gives 1.
    if (result.a == 0 && result.b == 0) {
      result.c = 0;
    } else if (result.a >= result.b) {
      result.c = -1;
    } else {
      result.c = 1;
    }
    return result;
  }

  @Override
  public void onModeChanged(MenuBuilder menu) {}

  @Override
  public void onMenuClosed(MenuBuilder menu, boolean bl) {}

  @Override
  public boolean onItemSelected(MenuBuilder menu, MenuItem menuItem) {
    return false;
  }

  @Override
  public int addPadding(byte[] it, int i) {
    int i1 = it.length - i;
    // The fill byte is 0xFF when the last data byte (index i - 1) has a low bit of 0, and 0x00
    // otherwise. When i is 0 it tests the array's final byte instead. For example, with length 8,
    // i = 5 and it[4] = 0x02, bytes 5 to 7 become 0xFF and the method returns 3.
    byte b = (byte) (((i > 0 ? (0x1 & it[i - 1]) == 0 : (0x1 & it[it.length - 1]) == 0)) ? 0xFF : 0x00);

    while (i < it.length) {
      it[i] = b;
      i++;
    }
    return i1;
  }

  @Override
  public int padCount(byte[] it) {
    int isPaddingNeeded = 1;
    int paddingByte = it[it.length - 1] & 0xFF;
    int padStartIfNegative = -1;
    // Constant-time count of trailing bytes equal to the last byte.
    for (int i = it.length - 2; i >= 0; i--) {
      // (x ^ p) is between 0 and 255, so subtracting 1 and shifting right by 31 gives -1 only when
      // the byte equals the last byte. The AND keeps the mask at 0 after the first mismatch. For
      // example, ... 0x41, 0xFF, 0xFF returns 2.
      padStartIfNegative &= (((it[i] & 0xFF) ^ paddingByte) - 1) >> 31;
      isPaddingNeeded -= padStartIfNegative;
    }
    return isPaddingNeeded;
  }

  @Override
  public void init(SecureRandom secureRandom) {}

  @Override
  public String getPaddingName() {
    return "TBC";
  }

  @Override
  public long getElapsedTime() {
    // elapsedRealtime counts milliseconds since boot, including time spent in deep sleep.
    return SystemClock.elapsedRealtime();
  }
}
