package unnamed;

/**
 * The scripts that the web preview runs in its page. The primary one, run again at each stage of
 * the load, gives the page jsBridgeCall (see JsBridge); the secondary one, run when the page has
 * loaded, reports the page's height to the card as a setHeight message.
 */
public final class JsScripts {
    public static final String SCRIPT_PRIMARY = "javascript:(function(){if(window.jsBridgeCall)return;"
            + "window.jsBridgeCall=function(o,m,a){return prompt('" + JsBridge.PREFIX
            + "'+JSON.stringify({obj:o,method:m,args:a||[]}));};})()";
    public static final String SCRIPT_SECONDARY = "javascript:(function(){if(!document.body)return;"
            + "console.log('search360Res:'+JSON.stringify({type:'setHeight',data:document.body.scrollHeight}));})()";

    private JsScripts() {
    }
}
