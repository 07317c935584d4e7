/*
 * Drives the share screen: it loads this device's account through VerificationUtil into State and
 * shows one dialog at a time through State.dialog. Each invite rule is rewarded once: the count of
 * the last rewarded rule is stored and passed to ShareSpecificationUtils.findIncentive. A reward
 * extends both the ad-free and the premium-source end times.
 */
package eu.kanade.tachiyomi.ui.setting.share

import android.content.Context
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.data.verification.UserInfo
import eu.kanade.tachiyomi.util.VerificationUtil
import eu.kanade.tachiyomi.util.ads.AdFreeFlag
import eu.kanade.tachiyomi.util.ads.PremiumSourceFreeFlag
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.core.preference.Preference
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class ShareScreenViewModel(
    context: Context,
    private val appId: String,
    private val verificationUtil: VerificationUtil = Injekt.get(),
    preferenceStore: PreferenceStore = Injekt.get(),
) : StateScreenModel<ShareScreenViewModel.State>(State()) {

    data class State(
        val isLoading: Boolean = false,
        val dialog: Dialog? = null,
        val localShareCode: String = "",
        val totalInvited: Int = 0,
        val isActivated: Boolean = false,
    )

    sealed interface Dialog {
        data object NetworkError : Dialog
        data class ShareSpecifications(val rules: List<Rule>) : Dialog
        data object ActiveSuccess : Dialog
        data class GetIncentive(val rule: Rule, val adsEnd: String, val premiumSourceEnd: String) : Dialog
        data class Custom(val message: String) : Dialog
    }

    /** The invite count whose rule was last rewarded, so that each rule is rewarded once. */
    private val rewardedInviteCount = preferenceStore.getInt("rewarded_invite_count")
    /**
     * Set by each successful load, and activeShareCode sends it, so initialize should run first.
     */
    private var username = ""

    /** Loads this device's account: its share code, invite count and activation. */
    fun initialize() = load { user ->
        mutableState.update {
            it.copy(localShareCode = user.shareCode, totalInvited = user.inviteCount, isActivated = user.activated)
        }
    }

    fun activeShareCode(shareCode: String) {
        screenModelScope.launch {
            // Success marks the account activated at once, without a reload; a failure shows the
            // error's message.
            verificationUtil.activeShareCode(appId, username, shareCode)
                .onSuccess { mutableState.update { it.copy(dialog = Dialog.ActiveSuccess, isActivated = true) } }
                .onFailure { e -> mutableState.update { it.copy(dialog = Dialog.Custom(e.message.orEmpty())) } }
        }
    }

    fun showShareSpecifications() {
        mutableState.update {
            it.copy(dialog = Dialog.ShareSpecifications(ShareSpecificationUtils.shareSpecifications))
        }
    }

    /** Reloads the invite count; a newly reached rule extends both end times by its days. */
    fun refreshTotalInvited() = load { user ->
        mutableState.update { it.copy(totalInvited = user.inviteCount) }
        // findIncentive gets the live count and the last rewarded count. Null means no new rule,
        // so the end times stay unchanged.
        val rule = ShareSpecificationUtils.findIncentive(user.inviteCount, rewardedInviteCount.get())
            ?: return@load
        // Each end time grows by its own day count from the rule, and either count may be -1 for
        // ever.
        AdFreeFlag.setAdsEndTime(extend(AdFreeFlag.adsEndTime, rule.freeAdDays))
        PremiumSourceFreeFlag.setPremiumEndTime(extend(PremiumSourceFreeFlag.premiumEndTime, rule.premiumSourceDays))
        rewardedInviteCount.set(rule.needInvited)
        // Called after the end times are set, because the dialog reads their new dates.
        showIncentive(rule)
    }

    fun showLastIncentive() {
        // Only shows a dialog; no end time or count changes here.
        ShareSpecificationUtils.findNearestRule(state.value.totalInvited)?.let(::showIncentive)
    }

    fun closeDialog() {
        mutableState.update { it.copy(dialog = null) }
    }

    private fun showIncentive(rule: Rule) {
        mutableState.update {
            it.copy(
                dialog = Dialog.GetIncentive(rule, AdFreeFlag.getExpiredDate(), PremiumSourceFreeFlag.getExpiredDate()),
            )
        }
    }

    private fun load(onLoaded: (UserInfo) -> Unit) {
        // isLoading stays true until the login call ends, whether it succeeds or fails.
        mutableState.update { it.copy(isLoading = true) }
        screenModelScope.launch {
            // A failure opens the network error dialog and never calls onLoaded.
            verificationUtil.login(appId)
                .onSuccess {
                    username = it.username
                    onLoaded(it)
                }
                .onFailure { mutableState.update { it.copy(dialog = Dialog.NetworkError) } }
            mutableState.update { it.copy(isLoading = false) }
        }
    }

    /** The end time days later than the current one, or than now when it has passed; -1 for ever. */
    private fun extend(endTime: Preference<Long>, days: Int): Long {
        val current = endTime.get()
        // An endless grant, or an end time that is already endless, stays -1.
        if (days == -1 || current == -1L) return -1
        // Example: an end time already past with days 3 gives now + 3 × 86 400 000 ms, while an
        // end time still ahead gets 3 days added to it.
        return maxOf(current, System.currentTimeMillis()) + days * DAY_MILLIS
    }

    private companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86 400 000. The last factor is Long, so days * DAY_MILLIS is
         * computed in Long.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
