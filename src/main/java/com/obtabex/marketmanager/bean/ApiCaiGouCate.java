package com.obtabex.marketmanager.bean;

//分类
public class ApiCaiGouCate {

}
