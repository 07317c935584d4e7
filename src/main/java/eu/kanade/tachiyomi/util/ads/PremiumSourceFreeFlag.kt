/*
 * Decides which sources count as premium and whether the user has premium access, based on a
 * stored end-time preference. At first use, online application info supplies the premium source
 * list and saves it to a string-set preference. Otherwise the last saved set is loaded, so the
 * list carries over to offline starts. The end time is read either once, through isPremiumUser, or
 * through a flow that re-checks it when it changes and on a five-minute timer.
 */
package eu.kanade.tachiyomi.util.ads

import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import tachiyomi.core.preference.Preference
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import uy.kohesive.injekt.injectLazy

object PremiumSourceFreeFlag {
  private val preferences: EndTimePreferences = Injekt.get()

  private val preferenceStore: PreferenceStore by injectLazy()
  private val applicationInfoContainer: ApplicationInfoContainer by injectLazy()
  private val applicationInfo = applicationInfoContainer.applicationInfo

  private val premiumSources = mutableListOf<String>()

  /**
   * Written only when the container is Online and read only otherwise, so it always holds the most
   * recent online list.
   */
  private val lastPremiumSources = preferenceStore.getStringSet("last_premium_sources")

  init {
    if (applicationInfoContainer is ApplicationInfoContainer.Online) {
      premiumSources.addAll(applicationInfo.premiumSources)
      lastPremiumSources.set(premiumSources.toSet())
    } else {
      premiumSources.addAll(lastPremiumSources.get())
    }
  }

  /**
   * A value of -1 means unlimited access; any other value is an epoch-millisecond cutoff compared
   * with the current clock.
   */
  val premiumEndTime: Preference<Long> = preferences.premiumEndTime()

  fun setPremiumEndTime(endTime: Long) {
    premiumEndTime.set(endTime)
  }

  fun isPremiumSource(sourceName: String): Boolean {
    return premiumSources.contains(sourceName)
  }

  val isPremiumUser: Boolean
    get() {
      val premiumEndTime = premiumEndTime.get()
      // 判断无限时间
      if (premiumEndTime == -1L) return true
      return System.currentTimeMillis() < premiumEndTime
    }

  private val dateFormat = SimpleDateFormat("MM月dd号hh点", Locale.CHINA)

  fun getExpiredDate(): String {
    return premiumEndTime.get().let {
      if (it == -1L) {
        "永久"
      } else {
        // Any value other than -1 is formatted as a date, including 0 or past times.
        dateFormat.format(it)
      }
    }
  }

  // 带间隔的轮询Flow
  val isPremiumUserFlow: Flow<Boolean>
    get() {
      // 定义一个独立的轮询Flow（每5分钟触发一次）
      val pollingFlow = flow {
        while (true) {
          // The timer matters because expiry comes from time passing while the preference stays
          // the same. For example, an end time one minute ahead keeps emitting true until the next
          // tick, up to five minutes later.
          emit(premiumEndTime.get()) // 立即触发一次初始值
          delay(5 * 60 * 1000L) // 延迟5分钟（单位：毫秒）
        }
      }
      // 合并原始变化Flow和定时轮询Flow
      val mergedFlow = merge(premiumEndTime.changes(), pollingFlow)
      return mergedFlow.map { premiumEndTime ->
        if (premiumEndTime == -1L) {
          true
        } else {
          val currentTime = System.currentTimeMillis()
          // 判断当前时间是否在有效期内
          currentTime < premiumEndTime
        }
      }
    }
}
