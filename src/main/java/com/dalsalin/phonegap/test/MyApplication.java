/*
 * Holds application-wide state: a download URL, which DownloadFileService reads when it is
 * created, and a Boolean flag.
 */
package com.dalsalin.phonegap.test;

import android.app.Application;

/**
 * 该类用于保存全局共享的参数
 * 该类一经实例化，那么它在这次程序运行中会一直存在，全局的
 *
 * */
public class MyApplication extends Application{

    /**
     * This must be set before the service starts, because the service reads it only once, in
     * onCreate.
     */
    private String fileDownloadUrl = "";//文件请求资源路径
    private Boolean isPop = false;

    /**
     * 获取文件请求路径
     */
    public String getFileDownloadUrl()
    {
        return fileDownloadUrl;
    }

    public void setFileDownloadUrl(String fileDownloadUrl)
    {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public Boolean getIsPop()
    {
        return isPop;
    }

    public void setIsPop(Boolean isPop)
    {
        this.isPop = isPop;
    }
}
