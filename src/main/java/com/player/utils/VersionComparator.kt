package com.player.utils

object VersionComparator {

    /**
     * 比较版本号
     * @param currentVersionName 当前版本名称 (例如 "1.0")
     * @param newVersion 新版本信息
     * @return 如果新版本大于当前版本则返回 true
     */
    fun shouldUpdate(currentVersionName: String, newVersion: VersionInfo): Boolean {
        // 假设版本号格式为 1.2.3，当前版本缺少的位数按 0 比较，如 1.0 与 1.0.1
        val currentParts = currentVersionName.split('.').map { it.toInt() }
        val newParts = newVersion.versionName.split('.').map { it.toInt() }

        for ((newPart, currentPart) in newParts.zip(currentParts + List(newParts.size) { 0 })) {
            if (newPart > currentPart) return true
            if (newPart < currentPart) return false
        }
        return false
    }
}
