package tellalio.me.flashstoragegames;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int white = 0x7f05030e;
    }

    public static final class drawable {
        private drawable() {}
        public static int back_shape = 0x7f07007a;
        public static int beta_text_style = 0x7f07007b;
        public static int bgr = 0x7f07007c;
        public static int bgr_2 = 0x7f07007d;
        public static int button_close_background = 0x7f070086;
        public static int buttun_border_gradient_shape = 0x7f070087;
        public static int commando_assault = 0x7f070088;
        public static int commando_assault_text = 0x7f070089;
        public static int discord = 0x7f0700a2;
        public static int discord_white = 0x7f0700a3;
        public static int earth_taken = 0x7f0700a4;
        public static int earth_taken_with_text = 0x7f0700a5;
        public static int explor_search = 0x7f0700a6;
        public static int extreme_pamplona = 0x7f0700a7;
        public static int header_background = 0x7f0700aa;
        public static int ic_close = 0x7f0700b4;
        public static int ic_launcher_background = 0x7f0700b6;
        public static int ic_launcher_foreground = 0x7f0700b7;
        public static int icon_for_app = 0x7f0700c0;
        public static int image_rounded_shape = 0x7f0700c1;
        public static int kingdom_rush = 0x7f0700c2;
        public static int loading = 0x7f0700c3;
        public static int locked = 0x7f0700c4;
        public static int main_background = 0x7f0700d0;
        public static int metaverse_bgr = 0x7f0700db;
        public static int more_games_button_style = 0x7f0700dc;
        public static int no_game_image = 0x7f070103;
        public static int padding_search_page = 0x7f070111;
        public static int popup_background = 0x7f070112;
        public static int product_desc = 0x7f070113;
        public static int purchase_button = 0x7f070114;
        public static int red_rounded_shape = 0x7f070115;
        public static int red_search_icon = 0x7f070116;
        public static int rounded_bottom_sheet = 0x7f070117;
        public static int rounded_shape = 0x7f070118;
        public static int rounded_yellow_background = 0x7f070119;
        public static int search = 0x7f07011a;
        public static int search_box_style = 0x7f07011b;
        public static int search_label_shape = 0x7f07011c;
        public static int shadow_shape = 0x7f07011d;
        public static int star = 0x7f07011e;
        public static int tiktok_white = 0x7f070120;
        public static int upgrade_button = 0x7f070123;
        public static int website_white = 0x7f070124;
        public static int youtube_white = 0x7f070125;
    }

    public static final class id {
        private id() {}
        public static int HOME_PAGE = 0x7f080005;
        public static int PLAY_PAGE = 0x7f080008;
        public static int SEARCH_PAGE = 0x7f080009;
        public static int betaVersion = 0x7f080061;
        public static int buttonClose = 0x7f080068;
        public static int closeButton = 0x7f08007e;
        public static int gameBox = 0x7f0800d4;
        public static int gameImage = 0x7f0800d5;
        public static int gameName = 0x7f0800d6;
        public static int gameSlug = 0x7f0800d7;
        public static int gameStar = 0x7f0800d8;
        public static int headerTextView = 0x7f0800e1;
        public static int homeDiscordButton = 0x7f0800e7;
        public static int homeFeaturedGamesList = 0x7f0800e8;
        public static int homeMoreGamesButton = 0x7f0800e9;
        public static int homeSearchButton = 0x7f0800ee;
        public static int homeTagList = 0x7f0800ea;
        public static int homeTiktokButton = 0x7f0800eb;
        public static int homeWebsiteButton = 0x7f0800ef;
        public static int homeWrapFeaturedGamesList = 0x7f0800ec;
        public static int homeYoutubeButton = 0x7f0800ed;
        public static int mainBackground = 0x7f08010d;
        public static int playBackButton = 0x7f08017c;
        public static int playGameName = 0x7f08017d;
        public static int playWebView = 0x7f08017e;
        public static int product_desc = 0x7f080182;
        public static int product_name = 0x7f080183;
        public static int product_price = 0x7f080184;
        public static int progressBar = 0x7f080185;
        public static int purchase_button = 0x7f080188;
        public static int searchAltNextPage = 0x7f0801a0;
        public static int searchBackButton = 0x7f0801a1;
        public static int searchBox = 0x7f0801a2;
        public static int searchGamesGridDefault = 0x7f0801a3;
        public static int searchLabel = 0x7f0801a4;
        public static int searchNextPage = 0x7f0801a5;
        public static int searchPrevPage = 0x7f0801a6;
        public static int searchTagList = 0x7f0801a7;
        public static int tagName = 0x7f0801df;
        public static int tagSlug = 0x7f0801e0;
        public static int upgradeButton = 0x7f080212;
        public static int viewSeparator = 0x7f080215;
        public static int websiteName = 0x7f08021e;
    }

    public static final class layout {
        private layout() {}
        public static int activity_category = 0x7f0b001c;
        public static int activity_gameplayer = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int category_list = 0x7f0b0020;
        public static int featured_game_box = 0x7f0b0031;
        public static int game_box = 0x7f0b0032;
        public static int play_page = 0x7f0b006d;
        public static int premium_popup = 0x7f0b006e;
        public static int product_bottom_sheet = 0x7f0b006f;
        public static int search_page = 0x7f0b0070;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int close = 0x7f0f002f;
    }

    public static final class style {
        private style() {}
        public static int AppSearchView = 0x7f10000b;
        public static int AppTheme = 0x7f10000c;
        public static int Base_Theme_FlashStorageGames = 0x7f10005b;
        public static int BottomSheetDialogTheme = 0x7f100122;
        public static int Theme_FlashStorageGames = 0x7f10022b;
        public static int TransparentBottomSheetStyle = 0x7f1002e9;
        public static int progressBarBlue = 0x7f100463;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
