/*
 * Holds the app's network and storage settings as static state: a server base (host), an image
 * base (ImgUrl), many relative route strings, a few complete addresses, and a local storage
 * directory with a Uri for it. Everything is set when the class is first loaded. Field
 * initializers and the two static blocks run in the order they appear, so the directory is built
 * and created first and the server base is chosen last. host defaults to a fixed server and is
 * replaced when the marketmanager.host system property is present; ImgUrl is then derived from
 * that same value. Most fields are compile-time constants, while host, ImgUrl, path and tempImgUri
 * are plain public statics that any class can reassign.
 */
package com.obtabex.marketmanager.net;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MyConfig {
      /**
       * Starts as null and gets its real value only in the second static block at the end of the
       * class. Static initializers run top to bottom, so this declaration must stay above that
       * block; if it were moved below, its null would overwrite the chosen server base.
       */
      public static  String host = null ;
      /**
       * Image base. Unless the override property is set, it gets its own fixed value in the last
       * static block and does not follow host; with the override, both point at the same server.
       */
      public static String ImgUrl = null;
    /**
     * The route constants are relative strings of the form index.php?r=controller/action with no
     * leading slash. As static final String literals they are compile-time constants, which Java
     * copies into every class that reads them, so changing a value only takes effect once those
     * classes are recompiled.
     */
    public static final String appAd="index.php?r=ad/adima";   //广告图片
    public static final String testhost="http://192.168.1.188:8080/";
    /**
     * A complete address rather than an index.php route, so unlike the relative routes it carries
     * its own server.
     */
    public static final String appHelpCenter = "http://www.helpcenter.example/helpcenter";
	public static final String appSubmitSmwx ="index.php?r=customerservice/index2";
	public static final String localhost="http://www.market.example/companys/web/";
    public static final String appGetShipinfo="index.php?r=customerservice/logmessage";
    public static final String appSearchSh="index.php?r=customerservice/cmsg";
    public static final String appGetFaxState="index.php?r=customerservice/cmessage";
    public static final String appSubmitShipinfo="index.php?r=customerservice/userlog";
    public static final String appCustomerService="index.php?r=customerservice/index";
    public static final String appGetBrandActiveNum="index.php?r=customerservice/clist";
    public static final String appGetBrandRepairNums="index.php?r=customerservice/slist";
    /**
     * Route names do not always match their controller: this closefriends route and the nfriend
     * routes further down are separate server controllers, even though both deal with friends.
     */
    public static final String appFriendList="index.php?r=closefriends/index";
	public static final String appHomeData="index.php?r=index/index";
	/**
	 * Same controller as appScan and appModellist below; invite2 routes such as the next one go to
	 * a separate controller.
	 */
	public static final String appPingan1="index.php?r=invite/card";
	public static final String appPingan2="index.php?r=invite2/cardinv";
	public static final String appScan2="index.php?r=invite2/newinv";
    public static final String appModellist="index.php?r=invite/gettype";
    /**
     * Holds exactly the same route string as appPingan1, so both names call the same server
     * action.
     */
    public static final String appUploadpingan1="index.php?r=invite/card";
    public static final String appWritenews="index.php?r=invite/one";
	/**
	 * Routes under snipe/ make up the phone-repair side: engineers, repair types, repair orders,
	 * quotes, payment, sign-in and income.
	 */
	public static final String appNewHome="index.php?r=snipe/index/index";  //修手机首页
	public static final String appScan="index.php?r=invite/index";  //扫报名接口
	public static final String appCupRedBag="index.php?r=invite2/dismantle";  //杯子内品牌对应的金币数额
	public static final String appTJGCSdata="index.php?r=snipe/repair/auth";  //推广工程师填写的资料
    public static final String appUploadface="index.php?r=member/face";   //工程师上传自己的图片
    public static final String appHomeLC="index.php?r=snipe/index/detail";  //工程师信息
    public static final String appNearEngineer="index.php?r=snipe/repair/nearby";  //附近工程师信息
    public static final String appGetRaceNotice="index.php?r=ad/salemes";  //广告加入消息提示推送
    public static final String appIsface="index.php?r=member/isface";  //是否上传人脸照片
    public static final String appCompairFace="index.php?r=member/comparison";  //比对工程师的本人
    public static final String appAddCardCode="index.php?r=snipe/repair/send_code";  //发送验证码
    public static final String appBindCard="index.php?r=snipe/repair/bind";  // 绑定银行卡
    public static final String appEnginDetail="index.php?r=snipe/repair/detail";  //维修站的接口
    public static final String appRepairType="index.php?r=snipe/phone_repairs_type/index";   //维修类型列表
    public static final String appChooseProblem="index.php?r=snipe/phone_trouble/index";   //问题列表
    public static final String appPhoneType="index.php?r=snipe/phone/index";   //手机类型列表
    public static final String appCityList="index.php?r=snipe/city/index";   //城市列表
    /**
     * Although it submits a repair order, it uses the submitorder controller rather than a snipe/
     * route, so it sits next to the other order-submission routes on the server.
     */
    public static final String appSubmitRepairOrder="index.php?r=submitorder/index2";   // 提交修手机订单
    public static final String appEnginDetailPj="index.php?r=snipe/repair/comment";  //维修站的接口
    public static final String appEnginOrderList="index.php?r=snipe/order/index";  //修手机订单列表
    /**
     * The plural variant is a different server action from appEnginOrderList; the two are not
     * interchangeable.
     */
    public static final String appEnginOrderLists="index.php?r=snipe/order/repair_lists";  //修手机订单列表
    public static final String appEngiCommitOrder="index.php?r=snipe/order/reset_order";  //商家报价
    public static final String appUpdataRepair="index.php?r=snipe/order/get_fee_by_repairs";  //商家报价的价格
    public static final String appEngiQueryOrder="index.php?r=snipe/order/confirm";  //保价接口
    public static final String appPjOrder="index.php?r=snipe/order_comment/add";  //修手机订单的评价接口
    public static final String appCommitExpress="index.php?r=snipe/order/fill_express";  //提交快递的信息
    public static final String appEngiFinishOrder="index.php?r=snipe/order/finish";  //工程师维修完成接口
    public static final String appRepairPayOrder="index.php?r=snipe/pay/pay";  //修手机 支付接口
    public static final String appRepairPrice="index.php?r=snipe/repair/fee";  //工程师的正品报价
    public static final String appEnginCancelOrder="index.php?r=snipe/order/repair_cancel_order";  //维修站的取消报价
    public static final String appUserCancelOrder="index.php?r=snipe/order/cancel_order";  //用户的取消订单
    public static final String appUserFinishOrder="index.php?r=snipe/order/confirm_order";  //用户完成订单
    public static final String appAftersign="index.php?r=snipe/repair/sign";  //售后签到
    public static final String appOrdersign="index.php?r=snipe/order/sign";  //服务中签到
    public static final String appMyGainsList="index.php?r=snipe/order/repair_index";
    public static final String appEnginOrderDetail="index.php?r=snipe/order/detail";//维修工程师订单详情
    public static final String appMyGains="index.php?r=snipe/clearing/index";   //我的收益列表
    public static final String appIncomDetail="index.php?r=snipe/clearing/detail";//收益详情
    public static final String appIncomList="index.php?r=snipe/income/index";   //收益记录列表
   /**
    * Only a controller name follows r=, with no action part; appSignUrl and appShowSignUrl below
    * add the action segment to the same controller.
    */
   public static final String appSubmitSignInfo="index.php?r=nsigned";   //签约的基本信息
    public static final String appSignUrl="index.php?r=nsigned/pview";   //签约的url
    public static final String appShowSignUrl="index.php?r=nsigned/view";   //签约的url
    public static final String appSCQMInfo="index.php?r=nsigned/temporary";
    public static final String appUploadAvatar="index.php?r=upload";   //修改头像
    public static final String appUpdateName="index.php?r=upload/updatename";   //修改姓名
    public static final String appUpdatePass="index.php?r=upload/updatepass";   //修改密码
    public static final String appChargeMoney="index.php?r=chargemoney";   //支付充值金额
    public static final String appGetMoney="index.php?r=withdraw/index";   //提现
    public static final String appMywallet="index.php?r=withdraw/mywallet";   //我的钱包 是否输入密码
    public static final String appSeachLogisticInfo="index.php?r=sf/search";   //查询物流轨迹
    public static final String appSubmitSubscribeInfo="index.php?r=sf/index";
    public static final String appGetShopcartNum="index.php?r=addshopcart/getshopcartnum";   //获取购物车商品数量
    public static final String appGetShopRaceList="index.php?r=nmsg/invites";   //品牌的参赛列表
    public static final String appShopList="index.php?r=shoplist";   //门店列表
    public static final String appGetSaleRaceList="index.php?r=nmsg/saletop";
    public static final String appGetFriendList="index.php?r=nfriend";  //通讯录好友列表
    public static final String appJoinRace="index.php?r=nmsg/sale";   //参加促销活动
    public static final String appNewMessage="index.php?r=nmsg/is";
    public static final String appCancelNewMessage="index.php?r=nmsg/clicknew";
    public static final String appGetAfterSellNotice="index.php?r=nmsg/iscs";
    public static final String appCancleAfterSellNotice="index.php?r=nmsg/clicknewcs";
    public static final String appGetFirstMessage="index.php?r=nmsg/indexone";
    public static final String appCheckCanDiscuss="index.php?r=sdiscuss/is";   //检测门店狗是否能评价
    public static final String appSubmitShopComment="index.php?r=sdiscuss/index";   //提交门店评价
    public static final String appGetShopCommentList="index.php?r=sdiscuss/list";   //门店评价列表
    /**
     * The same route string reappears later as appIntegral.
     */
    public static final String appGetIntegral="index.php?r=pgshop/integral";   //获取一个礼品商店的积分累加
    public static final String appTiemo="index.php?r=tiemolist/index";  //车贴膜的类型列表
    public static final String appFilter="index.php?r=searchkeyword/filter";  //搜索筛选
    public static final String appSearchKeyword="index.php?r=searchkeyword/index";  //搜索的关键字列表
    public static final String appCheckFriend="index.php?r=nfriend/isfri";  //检测是否为好友
    public static final String appDistoryMo="index.php?r=ntc/index";  //销毁糖果到魔豆
    public static final String appDistoryMoRecord="index.php?r=ntc/dnum";  //销毁记录
    public static final String appSearchFriend="index.php?r=nfriend/searchfri";  //搜索好友
    public static final String appNotice="index.php?r=ad/admes";  //活动内的促销广告，会脱模、机惠、美容美发
    public static final String appGiftJoinShopCart="index.php?r=pshopcart/create";  //礼品商店加入购物车
    public static final String appGetChargeMoneyRecodes="index.php?r=chargemoney/list";  //充值记录列表
    public static final String appGetIntegrals="index.php?r=signin/integral";  //获取招财币数量
    public static final String appGetGiftShopCart="index.php?r=pshopcart";  //礼品商店购物车的商品列表
    public static final String appGetShipAddress="index.php?r=addshipaddress/getshipaddress";  //选择收获地址
    public static final String appSetShipAddressDefault="index.php?r=addshipaddress/setshipaddressdefault";  //设置默认收获地址
    public static final String appCommitOrder="index.php?r=snipe/repair/add";  //提交预约订单
    public static final String appGetPhoneModelList="index.php?r=nbarter/gettype";  //获取手机型号列表
    public static final String appSearchChangeGood="index.php?r=nbarter/view";
    public static final String appUpdateShopcart="index.php?r=addshopcart/updateshopcart";  //修改商品数量
    /**
     * The suffix 3 marks a separate server action from appUpdateShopcart; the variants
     * appAddShopCar3 and appShopCartList3 below follow the same pattern.
     */
    public static final String updateshopcart3="index.php?r=addshopcart/updateshopcart3";  //修改商品数量
    public static final String appDeleteShopCart="index.php?r=addshopcart/deleteshopcart";   //删除购物车商品
    /**
     * A separate server action from appDeleteShopCart, under the same addshopcart controller.
     */
    public static final String deleteshopcart2="index.php?r=addshopcart/deleteshopcart2";   //删除购物车商品
    public static final String appSubmitOrder="index.php?r=submitorder/neworder";  //提交礼品订单
    public static final String appConfirmOfflinePay="index.php?r=submitorder/update";
    public static final String appSubmitGiftList="index.php?r=plottery/goshop";
    public static final String appUpdateGiftCart="index.php?r=pshopcart/update";   //修改礼品购物车商品数量
    public static final String appDeleteGiftCart="index.php?r=pshopcart/delete";  //删除礼品商店购物车
    public static final String appValidateSelle="index.php?r=validateseller/index";  //验证门店
    public static final String appUpFileValidateSeller="index.php?r=upfile/index";
    public static final String appUpFileAfterSell="index.php?r=upfile/aftersell";
    public static final String appUnpassChildshop="index.php?r=slocation/pass";  //修手机失败的门店
    //选择二级门店
    public static final String appApplyChildShop="index.php?r=slocation/index";  //申请二级门店
    public static final String appGetApplyChildShopNotice="index.php?r=slocation/audits";  //获取申请二级门店通知
    public static final String appGetApplyChildShopState="index.php?r=slocation/shopstate";  //获取申请二级门店的状态
    public static final String appAlterShopInfo="index.php?r=slocation/update";  //修改门店信息
    public static final String appGetMyChildShopList="index.php?r=slocation/list";  //获取我的二级门店列表
    public static final String appGetChildShopInfo="index.php?r=slocation/shopmsg";  //获取二级门店信息
    //选择二级门店结束
    public static final String appGetMyShareOrder="index.php?r=pshaidan/my";  //获取我的晒单列表
    public static final String appGetMoreComment="index.php?r=pshaidan/more";  //获取更多评论
    public static final String appLikeOrder="index.php?r=pshaidan/assist";  //喜欢晒单内的商品
    public static final String appSubmitComment="index.php?r=pshaidan/comment";  //提交晒单的评论
    public static final String appSubmitShareOrderInfo="index.php?r=pshaidan/add";  //提交晒单
    public static final String appDeleteShipAddress="index.php?r=addshipaddress/deleteshipaddress";   //删除收获地址
    public static final String appGetTargetUserInfo="index.php?r=nfriend/msg";  //我申请添加好友的信息
    public static final String appUpdateNickname="index.php?r=upload/updatenickname";  //修改昵称
    public static final String appApplyAddFriend="index.php?r=nfriend/pal";  //申请添加好友接口
    public static final String appAddShippingAddress="index.php?r=addshipaddress";  //添加收货地址
    public static final String appAddShopCart="index.php?r=addshopcart/index";  //加入购物车接口
     /**
      * The suffix 3 selects a separate action from appAddShopCart on the same controller.
      */
     public static final String appAddShopCar3="index.php?r=addshopcart/index3";  //加入购物车接口
    public static final String appShippingAddressList="index.php?r=addshipaddress/shippingaddresslist";  //收货地址列表接口
    /**
     * Pairs with appAddShopCar3 and updateshopcart3, just as appShopCartList pairs with the
     * unsuffixed routes.
     */
    public static final String appShopCartList3="index.php?r=addshopcart/shopcartlist3";  //购物车列表接口
    public static final String appShopCartList="index.php?r=addshopcart/shopcartlist";  //购物车列表接口
    public static final String appUpdateShippingAddress="index.php?r=addshipaddress/updateshipaddress";  //修改收货信息接口
    public static final String appUpdateChangeGoodShipInfo="index.php?r=nbarter/update";  //修改收货信息接口
    public static final String appApplyChangeGood="index.php?r=nbarter";  //申请换货的接口
    /**
     * A static final boolean, so it is a compile-time constant: its value is copied into the
     * classes that read it, and they must be rebuilt for a change to take effect.
     */
    public static final boolean isShowLog=true;
    public static final String appReturnGoods="index.php?r=orderlist/returngoods";   //退货接口
    public static final String appCancelReturnGoods="index.php?r=orderlist/cancelreturngoods";   //取消退货
    public static final String appRefundOrder="index.php?r=orderlist/refundorder";   //退款
    public static final String appCancelRefundOrder="index.php?r=orderlist/cancelrefundorder";   //取消退款
    public static final String appConfirmRecept="index.php?r=orderlist/confirmrecept";   //确认收货
    public static final String appDelayRecieve="index.php?r=orderlist/delayrecieve";   //延长收货
    public static final String appDeleteOrder="index.php?r=orderlist/deleteorder";   //删除订单
    public static final String appGetBrandStorageNums="index.php?r=orderlist/repertory";
    public static final String appPayOrder="index.php?r=submitorder/payorder2";   //支付订单的接口
    public static final String appBeiyongBrand="index.php?r=standbymo/getbrand";   //备用机品牌
    public static final String appBeiyongOrder="index.php?r=standbymo/list";   //备用机订单的列表接口
    public static final String appBeiyongOrderBymoPay="index.php?r=standbymo/payorder";   //备用机订单支付
    public static final String appBeiyongOrderBymoQuxiao="index.php?r=standbymo/cancel";   //取消备用机的订单
    public static final String appSubmitOrderBeiyong="index.php?r=standbymo/moorder";   //备用机提交订单
    public static final String appBeiyongOrderInfo="index.php?r=standbymo/info";   //备用机订单详情
    public static final String appOrderCancel="index.php?r=orderlist/ordercancel";   //取消订单
    public static final String appGetTodayProfit="index.php?r=shopgain/lowerleveltoday";   //获取今日收益
    public static final String appGetMonthProfit="index.php?r=shopgain/lowerlevelmonth";   //获取月收益
    public static final String appJoinLotteryHistory="index.php?r=pshop/join";   //参与记录
    public static final String appPastLotteryHistory="index.php?r=pshop/past";   //往期记录
    public static final String appApplyBackAddress="index.php?r=mo/backaddress";
    public static final String appGetLotteryPageData="index.php?r=pshop/list";   //最新参与的数据列表
    public static final String appGetGoodLotteryList="index.php?r=pgshop";   //兑换奖品的列表
    public static final String appGetMyGoodLottery="index.php?r=pgshop/user";
    public static final String appGetLotteryUserInfo="index.php?r=pgshop/record";
    public static final String appGetExchangeHistoryRecodes="index.php?r=pgshop/myuse";   //兑换记录
    public static final String appSubmitExchange="index.php?r=pgshop/use";   //提交兑换
    public static final String appDrawGet="index.php?r=pgshop/win";
    public static final String appGetLotteryGoodDetail="index.php?r=pshop/main";   //抽奖详情
    /**
     * Holds exactly the same route as appGetLotteryGoodDetail; lottery detail and prize detail go
     * to one server action.
     */
    public static final String appGetExchangeGoodDetail="index.php?r=pshop/main";   //奖品详情
    public static final String appGetLotteryBrifInfo="index.php?r=pshop/psmain";
    public static final String appGetLotteryClass="index.php?r=pshoptype/index";
    public static final String appGetLotteryGoodList="index.php?r=pshoptype/ps";
    public static final String appGetLotteryGoodShareOrder="index.php?r=pshaidan";   //参与晒单的详情
    /**
     * Unlike every other route here, this is a slash-led path with no index.php?r= query, so it
     * has a different shape from appCharge below despite the same comment.
     */
    public static final String appJoinCharge="/App/SubmitOrder/JoinMember";   //加入会员的接口
    public static final String appCharge="index.php?r=submitorder/chargemember";   //加入会员的接口
    public static final String appProductDetail="index.php?r=productdetail/index";   //产品详情
    public static final String appCaiGouData="index.php?r=category/index";   //采购首页
    public static final String appCaiGouDetail="index.php?r=category/detail";   //采购分类下载详情数据
    public static final String appCGDetail="index.php?r=productdetail/index2";   //采购商品详情
    public static final String appSubmitOrder2="index.php?r=submitorder/cgorder";   //提交采购或采购订单
    public static final String appCategoryList="index.php?r=category/lists";   //一级和二级分类的列表
    public static final String appCategoryListm="index.php?r=category/category_list";
    public static final String appSign="index.php?r=signin/index";   //签到
    public static final String appSignIn="index.php?r=signin";   //签到
    public static final String appGoldList="index.php?r=goldindex/list";   //金币商城列表
    public static final String appGoldDetail="index.php?r=goldindex/main";   //金币商品详情
    public static final String appGoldNum="index.php?r=goldindex/my";   //金币数量
    public static final String appGoldHome="index.php?r=goldindex";   //金币首页
    public static final String appGoldSubmit="index.php?r=goldindex/submit";   //金币商品兑换
    public static final String appGoldListsDes="index.php?r=goldindex/record";   //金币兑换列表详情
    public static final String appGoldLists="index.php?r=goldindex/exchange";   //金币兑换列表
    public static final String appDhjlDetail="index.php?r=goldindex/getlog";   //兑换记录详情
    /**
     * Same route string as appGetIntegral above; the two names call one server action.
     */
    public static final String appIntegral="index.php?r=pgshop/integral";   //获取积分
    /**
     * Same route string as appGetLotteryPageData above.
     */
    public static final String appGetExchangeGoods="index.php?r=pshop/list";   //获取积分商城二级类商品列表
    public static final String appInstantDraw="index.php?r=pshop/ready";   //商品开奖详情
    public static final String appGoldLottery="index.php?r=goldindex/lotterylist";   //夺宝列表
    public static final String appLotteryResult="index.php?r=goldindex/lottery";   //夺宝结果
    public static final String appGetLotorryList="index.php?r=plottery/clist";   //中奖名单
    public static final String appGetLuckyLotorryList="index.php?r=plottery/plist";
    public static final String appGetDrawNum="index.php?r=plottery/codes";
    public static final String appSubmitLotorryAddress="index.php?r=plottery/address";
    public static final String appConfirmDeliver="index.php?r=plottery/confirm";
    public static final String appGetlogmsg="index.php?r=plottery/logmsg";
    public static final String appSubmitorderShow="index.php?r=submitorder/backdata";   //订单内的展示
    public static final String appCheckUpdateApp="index.php?r=version/check";   //更新app
    public static final String feedback="index.php?r=feedback/index";  //反馈
    public static final String appRegist="index.php?r=regist";  //注册
    public static final String appLogin="index.php?r=login/index";   //登录
    public static final String appGetTopInfo="index.php?r=login/topinfo";   //获取首页的导航列表
    public static final String appForgetpwd="index.php?r=forgetpwd";   //忘记密码
    public static final String appForgetpwdDone="index.php?r=forgetpwd/forgetpwddone";   //忘记密码
    public static final String appRegistDone="index.php?r=regist/registdone";   //注册确认
    public static final String appOrderList="index.php?r=orderlist";   //订单列表
    public static final String appHomeLBT="index.php?r=ad/index";   //获取首页的轮播图片
    public static final String appGetOrderNum="index.php?r=orderlist/ordernum";   //获取门点收获物申请物
    public static final String appGetListMessage="index.php?r=nmsg";   //消息列表
    public static final String appJoinGroup="index.php?r=lotterychat";   //加入群组
    public static final String appGetGroupId="index.php?r=lotterychat/getgroupid";   //获取群组id
    public static final String appChargeMoneyRule="index.php?r=chargemoney/getrule";   //充值金额的规则
    public static final String appChargeMoneyHistory="index.php?r=chargemoney/rechargelist";   //充值金额的历史记录
    public static final String appAgentProfit="index.php?r=shopgain";   //我的收益总览
    public static final String appMyProfit="index.php?r=shopgain/index";   //代理商的收益
    public static final String appDownloadModelUrl="index.php?r=ad/soldout";   //批发商城的url
    public static final String appGetFixPercent="index.php?r=percent";   //获取利润信息
    public static final String appIsUploadImg="index.php?r=invite/isupload";   //判断是否上传报名图片
    public static final String appAcceptFriend="index.php?r=nfriend/accept";   //接受好友申请
    public static final String appBaoXianInfo="index.php?r=customerservice/zamsg";   //报险详情接口
    public static final String appGetExchangeShipInfo="index.php?r=pgshop/logmes";   //获取物流信息
    public static final String appGetShipInfo="index.php?r=orderlist/logistics";   //获取物流信息
    public static final String appAftersell="index.php?r=nprotocol/detail";   //售后协议详情
    /**
     * A complete image server address ending in a slash, separate from both host and ImgUrl.
     */
    public static final String appAftersellhead="http://image.market.example/";
    /**
     * A bare file name with no path or query, unlike the routes.
     */
    public static final String appApplyServiceProtocol="aftersell_agrement.html";
    public static final String appDhCS="";
    /**
     * A complete HTTPS address on an external service, so unlike the relative routes it carries
     * its own server and scheme.
     */
    public static final String appScanIdCard="https://api-cn.faceplusplus.com/cardpp/v1/ocridcard";   // 查找身份证信息

     /**
      * An int constant; like the route strings, it is copied into the classes that read it.
      */
     public static final int MSG_WHAT_PROGRESS_UDPATE=5;
    /**
     * The external storage root's absolute path with /tyhc/ appended. It is read once at class
     * load, and its trailing slash means a file name appended directly lands inside the directory.
     */
    public static  String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/tyhc/";//sdcard下的tyhc目录

    /**
     * Built from path's value at load time, so reassigning the public path later moves neither
     * this File nor tempImgUri. This field must be declared before the static block that uses it,
     * which runs after it in textual order.
     */
    static File file = new File(path);
    /**
     * Set only in the static block below, to a Uri for the whole directory rather than for any
     * particular image file.
     */
    public static Uri tempImgUri;

    static {
        // The exists check skips mkdirs for a directory that is already there. mkdirs also creates
        // missing parents, and its boolean result is ignored, so the block goes on even if the
        // directory could not be created.
        if (!file.exists()){
            file.mkdirs();
        }
        // Uri.fromFile gives a file-scheme Uri for the directory. It runs whether or not mkdirs
        // succeeded, so tempImgUri is never null after loading.
        tempImgUri = Uri.fromFile(file);
    }

    static{
            // The default server base. It ends in a slash, which matches the relative routes
            // above, none of which starts with one.
            host="http://203.0.113.10:81/";
            ImgUrl="http://www.market.example/companys/web/";
            // the host setting: -Dmarketmanager.host=http://127.0.0.1:PORT/ points the app at this machine
            String local = System.getProperty("marketmanager.host");
            if (local != null) {
                host = local;
                ImgUrl = local + "companys/web/";
            }
    }
}
