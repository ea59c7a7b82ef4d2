package com.obtabex.marketmanager;

/**
 * 自动生成R类
 */
public final class R {

	public static final class styleable {
	public static final int RoundedImageView_android_scaleType = 0;
	public static final int RoundedImageView_corner_radius = 1;
	public static final int RoundedImageView_border_width1 = 2;
	public static final int RoundedImageView_border_color1 = 3;
	public static final int RoundedImageView_mutate_background = 4;
	public static final int RoundedImageView_oval = 5;
	
	
		public static final int[] ForegroundImageView = { android.R.attr.foreground };
		public static final int ForegroundImageView_android_foreground = 0;
		
        public static final int[] CustomSlidingTabIndicator = {
                2130771988, 2130771989, 2130771990,
                2130771991, 2130771992, 2130771993,
                2130771994, 2130771995, 2130771996,
                2130771997, 2130771998, 2130771999,
                2130772000, 2130772001
        };
        
        public static final int CustomSlidingTabIndicator_STIdividerColor = 2;
        public static final int CustomSlidingTabIndicator_STIdividersPadding = 6;
        public static final int CustomSlidingTabIndicator_STIindicatorColor = 0;
        public static final int CustomSlidingTabIndicator_STIindicatorHeight = 4;
        public static final int CustomSlidingTabIndicator_STIscrollOffSet = 8;
        public static final int CustomSlidingTabIndicator_STIshouldExpand = 11;
        public static final int CustomSlidingTabIndicator_STItabBackground = 10;
        public static final int CustomSlidingTabIndicator_STItabLeftRightPadding = 7;
        public static final int CustomSlidingTabIndicator_STItabTextSize = 9;
        public static final int CustomSlidingTabIndicator_STItabTopBtmPadding = 13;
        public static final int CustomSlidingTabIndicator_STItextCaps = 12;
        public static final int CustomSlidingTabIndicator_STItextColor = 3;
        public static final int CustomSlidingTabIndicator_STIunderlineColor = 1;
        public static final int CustomSlidingTabIndicator_STIunderlineHeight = 5;
		
        public static final int[] CirclePageIndicator = {
            android.R.attr.orientation,
            android.R.attr.background,
            2130772051,
            2130772052,
            2130772053,
            2130772054,
            2130772055,
            2130772056,
            2130772057,
            2130772058,
        	2130772059,
        	2130772060,
        	2130772061
       };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
    	public static final int CirclePageIndicator_siArrowPosition = 9;
    	public static final int CirclePageIndicator_siBorderType = 10;
		public static final int CirclePageIndicator_siStrokeCap = 11;
		public static final int CirclePageIndicator_siStrokeJoin = 12;

		public static final int[] CircularImageView = new int[] {
				2130771978,
				2130771979,
				2130771980,
				2130771981,
				2130771982,
				2130771983,
				2130771984,
				2130771985 };

		public static final int CircularImageView_border = 0;
		public static final int CircularImageView_border_color = 1;
		public static final int CircularImageView_border_width = 2;
		public static final int CircularImageView_selector = 3;
		public static final int CircularImageView_selector_color = 4;
		public static final int CircularImageView_selector_stroke_color = 5;
		public static final int CircularImageView_selector_stroke_width = 6;
		public static final int CircularImageView_shadow = 7;

		public static final int[] ConvenientBanner = { 2130772007 };
		public static final int ConvenientBanner_canLoop = 0;

        public static final int[] CustomCircularImageViewTheme = new int[] {
			2130771986
		};
		public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;



		public static final int RoundAngleImageView_roundHeight = 1;
		public static final int RoundAngleImageView_roundWidth = 0;
		
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;
		
		public static final int[] AbsListView = { 2130772153,
				2130772154, 2130772155,
				2130772156, 2130772157,
				2130772158, 2130772159,
				2130772160, 2130772161,
				2130772162, 2130772163 };
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;

		public static final int[] ListView = { 2130772164,
				2130772165, 2130772166,
				2130772167, 2130772168 };
		public static final int ListView_dividerHeight = 0;
		public static final int ListView_footerDividersEnabled = 2;
		public static final int ListView_headerDividersEnabled = 1;
		public static final int ListView_overScrollFooter = 4;
		public static final int ListView_overScrollHeader = 3;

		public static final int RatingBar_starCount = 2;
		public static final int RatingBar_starDistance = 0;
		public static final int RatingBar_starEmpty = 3;
		public static final int RatingBar_starFill = 4;
		public static final int RatingBar_starSize = 1;

		public static final int[] MultiColumnListView = {
				2130772069, 2130772070,
				2130772071, 2130772072 };
		public static final int MultiColumnListView_plaColumnNumber = 0;
		public static final int MultiColumnListView_plaColumnPaddingLeft = 2;
		public static final int MultiColumnListView_plaColumnPaddingRight = 3;
		public static final int MultiColumnListView_plaLandscapeColumnNumber = 1;

		
		public static final int[] Introduce_item = {
            2130772207,
    		2130772208,
			2130772209,
			2130772210,
			2130772211
            
    	};
    	public static final int Introduce_item_item_detail = 3;
    	public static final int Introduce_item_item_icon = 1;
    	public static final int Introduce_item_item_img = 0;
    	public static final int Introduce_item_item_title = 2;
    	public static final int Introduce_item_item_backcolor = 4;
    	
    	 public static final int[] MateriaProgressBar = {
    	        2130772225,
    	        2130772226,
    	        2130772227,
    	        2130772228,
    	        2130772229,
    	        2130772230,
    	        2130772231,
    	        2130772232,
    	        2130772233,
    	        2130772234,
    	        2130772235,
    	        2130772236,
    	        2130772237,
    	    };
    	    public static final int MateriaProgressBar_mlpb_inner_radius = 0;
    	    public static final int MateriaProgressBar_mlpb_background_color = 1;
    	    public static final int MateriaProgressBar_mlpb_progress_color = 2;
    	    public static final int MateriaProgressBar_mlpb_progress_stoke_width = 3;
    	    public static final int MateriaProgressBar_mlpb_show_arrow = 4;
    	    public static final int MateriaProgressBar_mlpb_enable_circle_background = 5;
    	    public static final int MateriaProgressBar_mlpb_arrow_width = 6;
    	    public static final int MateriaProgressBar_mlpb_arrow_height = 7;
    	    public static final int MateriaProgressBar_mlpb_progress = 8;
    	    public static final int MateriaProgressBar_mlpb_max = 9;
    	    public static final int MateriaProgressBar_mlpb_progress_text_size = 10;
    	    public static final int MateriaProgressBar_mlpb_progress_text_color = 11;
    	    public static final int MateriaProgressBar_mlpb_progress_text_visibility = 12;
    	    
    	    
    	    
    	     public static final int PullToZoomView_contentView = 1;
    	     public static final int PullToZoomView_headerView = 0;
    	     public static final int PullToZoomView_isHeaderParallax = 3;
    	     public static final int PullToZoomView_zoomView = 2;
    	     
    	     
    		public static final int Rotate3dAnimation_fromDeg = 1;
    		public static final int Rotate3dAnimation_pivotX = 3;
    		public static final int Rotate3dAnimation_pivotY = 4;
    		public static final int Rotate3dAnimation_rollType = 0;
    		public static final int Rotate3dAnimation_toDeg = 2;
    		
    		public static final int[] MyImageView = {
    			2130772190,
    			2130772191,
    			2130772192
    		     
    		} ;
    		
    		public static final int MyImageView_Oriental = 1;
    		public static final int MyImageView_Src = 2;
    		public static final int MyImageView_Text = 0;
    		
    		
    		public static final int[] BGAMoocStyleRefreshView = {
    			2130772188,
    			2130772189
    		     
    		} ;
    		
    		public static final int BGAMoocStyleRefreshView_mv_ultimateColor =0x00000000 ;
    		public static final int BGAMoocStyleRefreshView_mv_originalImg =0x00000001 ;

    		public static final int[] FadingTextView = {
    			2130772244,
    			2130772245
    		     
    		} ;
    		
    		 public static final int FadingTextView_duration = 0;
    		 public static final int FadingTextView_texts = 1;

    		 public static final int ProgressWheel_matProg_barColor = 1;
    		 public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
    		 public static final int ProgressWheel_matProg_barWidth = 8;
    		 public static final int ProgressWheel_matProg_circleRadius = 6;
    		 public static final int ProgressWheel_matProg_fillRadius = 7;
    		 public static final int ProgressWheel_matProg_linearProgress = 9;
    		 public static final int ProgressWheel_matProg_progressIndeterminate = 0;
    		 public static final int ProgressWheel_matProg_rimColor = 2;
    		 public static final int ProgressWheel_matProg_rimWidth = 3;
    		 public static final int ProgressWheel_matProg_spinSpeed = 4;
    		
    		
    		public static final int PullToRefreshView_ptrArrowMarginRight = 2;
    		public static final int PullToRefreshView_ptrHeight = 0;
    		public static final int PullToRefreshView_ptrLastUpdateTextSize = 4;
    		public static final int PullToRefreshView_ptrSpinnerMarginRight = 1;
    		public static final int PullToRefreshView_ptrTextSize = 3;
    		
    		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    		public static final int PullToRefresh_ptrAnimationStyle = 12;
    		public static final int PullToRefresh_ptrDrawable = 6;
    		public static final int PullToRefresh_ptrDrawableBottom = 18;
    		public static final int PullToRefresh_ptrDrawableEnd = 8;
    		public static final int PullToRefresh_ptrDrawableStart = 7;
    		public static final int PullToRefresh_ptrDrawableTop = 17;
    		public static final int PullToRefresh_ptrHeaderBackground = 1;
    		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    		public static final int PullToRefresh_ptrHeaderTextColor = 2;
    		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    		public static final int PullToRefresh_ptrMode = 4;
    		public static final int PullToRefresh_ptrOverScroll = 9;
    		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    		public static final int PullToRefresh_ptrShowIndicator = 5;
    		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    		
    		
    		
    		
    		public static final int Theme_absRefreshLayoutStyle = 1;
    		public static final int Theme_nestRefreshLayoutStyle = 0;
    		
    		
    		public static final int[] AbsRefreshLayout = { 
    			2130772221
    		};
    		public static final int AbsRefreshLayout_footerNestLayout = 0;
    		
    		
    		
    		public static final int[] NestRefreshLayout = { 
    			2130772222
    		};
    		public static final int NestRefreshLayout_headerNestLayout = 0;
    		
    		
    		public static final int[] HoloCircularProgressBar = new int[] {
    	        android.R.attr.gravity,
    	        2130772212,
    	        2130772213,
    	        2130772214,
    	        2130772215,
    	        2130772216, 
    	        2130772217,
    	        2130772218

    	    };
    		
    		public static final int HoloCircularProgressBar_android_gravity = 0;
    		public static final int HoloCircularProgressBar_progress = 2;
    		public static final int HoloCircularProgressBar_marker_progress = 3;
    		public static final int HoloCircularProgressBar_progress_color = 4;
    		public static final int HoloCircularProgressBar_progress_background_color = 5;
    		public static final int HoloCircularProgressBar_stroke_width = 1;
    		public static final int HoloCircularProgressBar_thumb_visible = 6;
    		public static final int HoloCircularProgressBar_marker_visible = 7;
    		
    		
    		public static final int[] FastHorizontalListView = new int[] {
    	        android.R.attr.fadingEdgeLength,
    	        android.R.attr.divider,
    	        android.R.attr.requiresFadingEdge,
    	        2130772243
    	    };
    		public static final int FastHorizontalListView_android_divider = 1;   
    		public static final int FastHorizontalListView_android_fadingEdgeLength = 0;
    		public static final int FastHorizontalListView_android_requiresFadingEdge = 2;
    		public static final int FastHorizontalListView_dividerWidth = 3;
    		
    		    public static final int ShaderImageView_siArrowPosition = 9;
    		    public static final int ShaderImageView_siBorderAlpha = 3;
    		    public static final int ShaderImageView_siBorderColor = 1;
    		    public static final int ShaderImageView_siBorderType = 10;
    		    public static final int ShaderImageView_siBorderWidth = 2;
    		    public static final int ShaderImageView_siForeground = 4;
    		    public static final int ShaderImageView_siRadius = 5;
    		    public static final int ShaderImageView_siShape = 7;
    		    public static final int ShaderImageView_siSquare = 0;
    		    public static final int ShaderImageView_siStrokeCap = 11;
    		    public static final int ShaderImageView_siStrokeJoin = 12;
    		    public static final int ShaderImageView_siStrokeMiter = 8;
    		    public static final int ShaderImageView_siTriangleHeight = 6;

    		    public static final int SlidingTabLayout_indicatorColor = 0;
    		    public static final int SlidingTabLayout_shouldExpand = 1;
    		    public static final int SlidingTabLayout_slidingTabTextViewId = 3;
    		    public static final int SlidingTabLayout_slidingTabView = 2;

    		    //
    		    // StickyListHeadersListView attributes
    		    //
    		    public static final int StickyListHeadersListView_android_cacheColorHint = 14;
    		    public static final int StickyListHeadersListView_android_choiceMode = 17;
    		    public static final int StickyListHeadersListView_android_clipToPadding = 8;
    		    public static final int StickyListHeadersListView_android_divider = 15;
    		    public static final int StickyListHeadersListView_android_dividerHeight = 16;
    		    public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
    		    public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
    		    public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
    		    public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
    		    public static final int StickyListHeadersListView_android_listSelector = 9;
    		    public static final int StickyListHeadersListView_android_overScrollMode = 19;
    		    public static final int StickyListHeadersListView_android_padding = 1;
    		    public static final int StickyListHeadersListView_android_paddingBottom = 5;
    		    public static final int StickyListHeadersListView_android_paddingLeft = 2;
    		    public static final int StickyListHeadersListView_android_paddingRight = 4;
    		    public static final int StickyListHeadersListView_android_paddingTop = 3;
    		    public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
    		    public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
    		    public static final int StickyListHeadersListView_android_scrollbars = 6;
    		    public static final int StickyListHeadersListView_android_scrollingCache = 12;
    		    public static final int StickyListHeadersListView_android_stackFromBottom = 11;
    		    public static final int StickyListHeadersListView_android_transcriptMode = 13;
    		    public static final int StickyListHeadersListView_hasStickyHeaders = 23;
    		    public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
    		    public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
    		    
    		    
    		    public static final int[] HorizontalNumberPicker = new int[] {
    		        2130772238
    		    };
    		    public static final int HorizontalNumberPicker_maxNumber = 0;

    		    
    		    public static final int[] IconButton = new int[] {
    		        2130772239
    		    };
    		    public static final int IconButton_iconPadding = 0;
    		    
    		    
			    public static final int code_codeNumber = 0;
			    public static final int code_codeSpace = 1;
			    public static final int code_lengthSide = 2;
			    public static final int code_codeTextSize = 3;
			    public static final int code_inputType = 4;
			    
				public static final int TitleEditText_drawableRight = 17;
				public static final int TitleEditText_editable = 5;
				public static final int TitleEditText_inputType = 0;
				public static final int TitleEditText_lineStyle = 15;
				public static final int TitleEditText_listLine = 14;
				public static final int TitleEditText_maxLength = 11;
				public static final int TitleEditText_multiLine = 12;
				public static final int TitleEditText_paddingLefts = 16;
				public static final int TitleEditText_password = 13;
				public static final int TitleEditText_textColor = 7;
				public static final int TitleEditText_textContent = 4;
				public static final int TitleEditText_textGrivity = 6;
				public static final int TitleEditText_textHint = 3;
				public static final int  TitleEditText_textHintColor = 18;
				public static final int TitleEditText_textSizes = 8;
				public static final int TitleEditText_titleColor = 9;
				public static final int TitleEditText_titleImg = 1;
				public static final int TitleEditText_titleSize = 10;
				public static final int TitleEditText_titles = 2;
			    
				
				
				    public static final int drop_down_list_attr_isDropDownStyle = 0;
				    public static final int drop_down_list_attr_isOnBottomStyle = 1;
				    public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
				    public static final int core_area_codes = 5;
				    public static final int core_area_hint_color = 2;
				    public static final int core_area_hint_text = 4;
				    public static final int core_area_text_color = 3;
				    public static final int core_area_underline_color = 0;
				    public static final int core_area_underline_selected_color = 1;
				    public static final int auto3d_textSize = 0;
				    
				    public static final int VaveColor_vavecolor = 0;

				    public static final int ViewGroup_addStatesFromChildren = 7;
				    public static final int ViewGroup_alwaysDrawnWithCache = 6;
				    public static final int ViewGroup_animateLayoutChanges = 0;
				    public static final int ViewGroup_animationCache = 4;
				    public static final int ViewGroup_clipChildren = 1;
				    public static final int ViewGroup_clipToPadding = 2;
				    public static final int ViewGroup_descendantFocusability = 8;
				    public static final int ViewGroup_layoutAnimation = 3;
				    public static final int ViewGroup_persistentDrawingCache = 5;
				    public static final int ViewGroup_splitMotionEvents = 9;

				    public static final int View_accessibilityFocusable = 64;
				    public static final int View_alpha = 48;
				    public static final int View_clickable = 34;
				    public static final int View_contentDescription = 45;
				    public static final int View_drawingCacheQuality = 38;
				    public static final int View_duplicateParentState = 40;
				    public static final int View_fadeScrollbars = 16;
				    public static final int View_fadingEdge = 26;
				    public static final int View_fadingEdgeLength = 28;
				    public static final int View_filterTouchesWhenObscured = 37;
				    public static final int View_fitsSystemWindows = 12;
				    public static final int View_focusable = 9;
				    public static final int View_focusableInTouchMode = 10;
				    public static final int View_hapticFeedbackEnabled = 44;
				    public static final int View_id = 0;
				    public static final int View_importantForAccessibility = 63;
				    public static final int View_isScrollContainer = 15;
				    public static final int View_keepScreenOn = 39;
				    public static final int View_layerType = 59;
				    public static final int View_layoutDirection = 60;
				    public static final int View_longClickable = 35;
				    public static final int View_minHeight = 41;
				    public static final int View_minWidth = 42;
				    public static final int View_nextFocusDown = 32;
				    public static final int View_nextFocusForward = 33;
				    public static final int View_nextFocusLeft = 29;
				    public static final int View_nextFocusRight = 30;
				    public static final int View_nextFocusUp = 31;
				    public static final int View_onClick = 46;
				    public static final int View_overScrollMode = 47;
				    public static final int View_padding = 4;
				    public static final int View_paddingBottom = 8;
				    public static final int View_paddingLeft = 5;
				    public static final int View_paddingRight = 7;
				    public static final int View_paddingTop = 6;
				    public static final int View_requiresFadingEdge = 27;
				    public static final int View_rotation = 53;
				    public static final int View_rotationX = 54;
				    public static final int View_rotationY = 55;
				    public static final int View_saveEnabled = 36;
				    public static final int View_scaleX = 56;
				    public static final int View_scaleY = 57;
				    public static final int View_scrollX = 2;
				    public static final int View_scrollY = 3;
				    public static final int View_scrollbarAlwaysDrawHorizontalTrack = 24;
				    public static final int View_scrollbarAlwaysDrawVerticalTrack = 25;
				    public static final int View_scrollbarDefaultDelayBeforeFade = 18;
				    public static final int View_scrollbarFadeDuration = 17;
				    public static final int View_scrollbarSize = 19;
				    public static final int View_scrollbarStyle = 14;
				    public static final int View_scrollbarThumbHorizontal = 20;
				    public static final int View_scrollbarThumbVertical = 21;
				    public static final int View_scrollbarTrackHorizontal = 22;
				    public static final int View_scrollbarTrackVertical = 23;
				    public static final int View_scrollbars = 13;
				    public static final int View_soundEffectsEnabled = 43;
				    public static final int View_tag = 1;
				    public static final int View_textAlignment = 62;
				    public static final int View_textDirection = 61;
				    public static final int View_transformPivotX = 51;
				    public static final int View_transformPivotY = 52;
				    public static final int View_translationX = 49;
				    public static final int View_translationY = 50;
				    public static final int View_verticalScrollbarPosition = 58;
				    public static final int View_visibility = 11;
				
    		      
				 public static final int[] PercentLayout_Layout =
				    {
				        2130772193,
				        2130772194,
				        2130772195,
				        2130772196,
				        2130772197,
				        2130772198,
				        2130772199,
				        2130772200,
				        2130772201,
				        2130772202,
				        2130772203,
				        2130772204,
				        2130772205,
				        2130772206
				    };

				    public static final int PercentLayout_Layout_layout_heightPercent = 1;
				    public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
				    public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
				    public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
				    public static final int PercentLayout_Layout_layout_marginPercent = 2;
				    public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
				    public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
				    public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
				    public static final int PercentLayout_Layout_layout_maxHeightPercent = 11;
				    public static final int PercentLayout_Layout_layout_maxWidthPercent = 10;
				    public static final int PercentLayout_Layout_layout_minHeightPercent = 13;
				    public static final int PercentLayout_Layout_layout_minWidthPercent = 12;
				    public static final int PercentLayout_Layout_layout_textSizePercent = 9;
				    public static final int PercentLayout_Layout_layout_widthPercent = 0;
    	}
}
