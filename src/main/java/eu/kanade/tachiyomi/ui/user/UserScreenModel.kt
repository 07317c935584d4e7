/*
 * Holds the login state for the user header. A saved flag remembers a successful login, so a new
 * model logs in again when it is made. Logout only clears that flag and the state.
 */
package eu.kanade.tachiyomi.ui.user

import android.content.Context
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.util.VerificationUtil
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class UserScreenModel(
    context: Context,
    private val verificationUtil: VerificationUtil = Injekt.get(),
    preferenceStore: PreferenceStore = Injekt.get(),
) : StateScreenModel<UserScreenModel.State>(State()) {

    data class State(
        val isLoading: Boolean = false,
        val isAlreadyLogin: Boolean = false,
        val username: String = "",
        val inviteCount: Int = 0,
    )

    /**
     * app_id comes from resources and is sent with every login.
     */
    private val appId = context.getString(R.string.app_id)
    private val savedLogin = preferenceStore.getBoolean("user_logged_in")

    init {
        if (savedLogin.get()) login()
    }

    /** Logs this device's account in, registering it when new; a failure stays logged out. */
    fun login() {
        mutableState.update { it.copy(isLoading = true) }
        screenModelScope.launch {
            // Success saves the flag and replaces the whole state, which also clears isLoading. A
            // failure resets to the default State and leaves the saved flag as it was.
            verificationUtil.login(appId)
                .onSuccess {
                    savedLogin.set(true)
                    mutableState.value = State(isAlreadyLogin = true, username = it.username, inviteCount = it.inviteCount)
                }
                .onFailure { mutableState.value = State() }
        }
    }

    fun logout() {
        savedLogin.set(false)
        mutableState.value = State()
    }
}
