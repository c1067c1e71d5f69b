// Stand-in for Umeng share's ShareBoardlistener (com.umeng.socialize.utils): the share board's click
// callback. The board stand-in (ShareAction.open) never has a platform clicked, and the code only ever
// passes this type along, so it carries no method here.
package com.umeng.socialize.utils;

public interface ShareBoardlistener {
}
