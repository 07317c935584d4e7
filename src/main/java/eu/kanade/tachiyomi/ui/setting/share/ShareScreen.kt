package eu.kanade.tachiyomi.ui.setting.share

internal fun parseShareSpecifications(shareSpecifications: List<Rule>) =
    buildString {
        for (it in shareSpecifications) {
            // A freeAdDays of -1 marks the permanent tier; trim drops the final newline.
            if (it.freeAdDays == -1) {
                append("${it.needInvited}人 永久免广告 永久解锁源")
                appendLine()
            } else {
                append("${it.needInvited}人 免广告${it.freeAdDays}天 解锁源${it.premiumSourceDays}天")
                appendLine()
            }
        }
    }.trim()
