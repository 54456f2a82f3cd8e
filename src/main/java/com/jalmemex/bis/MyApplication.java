package com.jalmemex.bis;

import androidx.multidex.MultiDexApplication;

/**
 * MyApplication - Classe Application de l'application, basée sur MultiDexApplication.
 */
public class MyApplication extends MultiDexApplication { }
