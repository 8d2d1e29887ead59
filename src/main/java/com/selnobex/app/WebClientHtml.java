/*
 * Builds, as one Java string, a complete browser page that shows an Android screen and sends input
 * back to it over HTTP. The page's script pulls single JPEG frames from /frame in a loop and draws
 * them onto a canvas. After more than five consecutive errors it switches to an MJPEG image on
 * /stream, and a 20-second watchdog restarts whichever mode is active when frames stop. Taps,
 * drags, right-clicks and keys are mapped to stream coordinates or key names and sent to /click
 * and /swipe. Audio read from /audio is mixed to mono into an eight-second ring buffer and played
 * once enough has arrived, while polls of /info drive the status, lock, viewer, trial and
 * black-frame indicators.
 */
package com.selnobex.app;

/**
 * HTML page of the browser-based web client.
 */
public class WebClientHtml {

    /**
     * Returns the same text on every call, because the body is a concatenation of string literals
     * with no runtime values in it. All live data comes from requests the page makes itself to
     * relative paths (/info, /frame, /stream, /audio, /click, /swipe, /volume, /qr), so the page
     * works only when served by the same origin that answers them. On the audio path, each 4-byte
     * frame of /audio bytes becomes one sample: two little-endian int16 values divided by 32768
     * and averaged. Playback stays silent while fewer than 44100 samples (MIN_BUFFER / 2) are
     * buffered, and new samples are dropped once 352800 are queued.
     */
    public static String getHtml() {
        return "<!DOCTYPE html>\n" +
"<html lang=\"en\">\n" +
"<head>\n" +
"<meta charset=\"UTF-8\">\n" +
"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no, viewport-fit=cover\">\n" +
"<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
"<meta name=\"mobile-web-app-capable\" content=\"yes\">\n" +
"<title>Wimotely</title>\n" +
"<style>\n" +
":root {\n" +
"    --red-primary: #c2310e;\n" +
"    --red-light: #e04a20;\n" +
"    --orange-accent: #c2310e;\n" +
"    --bg-dark: rgba(10,10,10,0.85);\n" +
"    --bar-h: 36px;\n" +
"}\n" +
"* { margin: 0; padding: 0; box-sizing: border-box; }\n" +
"html, body {\n" +
"    width: 100%; height: 100%; overflow: hidden; background: #000;\n" +
"    font-family: 'Segoe UI', system-ui, sans-serif;\n" +
"    user-select: none; -webkit-user-select: none; touch-action: none;\n" +
"}\n" +
".topbar {\n" +
"    position: fixed; top: 0; left: 0; right: 0; height: var(--bar-h);\n" +
"    background: var(--bg-dark); backdrop-filter: blur(12px); -webkit-backdrop-filter: blur(12px);\n" +
"    display: flex; align-items: center; justify-content: space-between;\n" +
"    padding: 0 12px; z-index: 100; transition: transform 0.3s ease;\n" +
"    border-bottom: 1px solid rgba(194,49,14,0.3);\n" +
"}\n" +
".topbar.hidden { transform: translateY(-100%); }\n" +
".topbar-left { display: flex; align-items: center; gap: 8px; }\n" +
".topbar-logo {\n" +
"    width: 20px; height: 20px; border-radius: 5px; background: var(--red-primary);\n" +
"    display: flex; align-items: center; justify-content: center;\n" +
"    font-size: 11px; font-weight: bold; color: white;\n" +
"}\n" +
".topbar-title { font-size: 13px; font-weight: 600; color: #eee; }\n" +
".topbar-status { font-size: 11px; color: #aaa; display: flex; align-items: center; gap: 5px; }\n" +
".status-dot { width: 7px; height: 7px; border-radius: 50%; background: #F44336; transition: background 0.3s; }\n" +
".status-dot.live { background: #4CAF50; box-shadow: 0 0 6px #4CAF50; }\n" +
".trial-badge {\n" +
"    font-size: 10px; color: var(--red-light); font-weight: bold;\n" +
"    background: rgba(194,49,14,0.15); padding: 2px 6px; border-radius: 4px;\n" +
"    border: 1px solid rgba(194,49,14,0.3); display: none;\n" +
"}\n" +
".trial-badge.show { display: inline-block; }\n" +
".viewer-badge {\n" +
"    font-size: 11px; color: #c2310e; font-weight: bold;\n" +
"    background: rgba(208, 144, 90, 0.15); padding: 3px 8px; border-radius: 4px;\n" +
"    border: 1px solid rgba(208, 144, 90, 0.3); display: none;\n" +
"}\n" +
".viewer-badge.show { display: inline-block; }\n" +
".topbar-right { display: flex; gap: 4px; }\n" +
".icon-btn {\n" +
"    width: 30px; height: 26px; border: none; border-radius: 5px;\n" +
"    background: rgba(255,255,255,0.1); color: #ddd; font-size: 13px; cursor: pointer;\n" +
"    display: flex; align-items: center; justify-content: center; transition: background 0.2s;\n" +
"}\n" +
".icon-btn:hover { background: var(--red-primary); color: white; }\n" +
".icon-btn.pulse { animation: pulse 1.5s infinite; }\n" +
"@keyframes pulse {\n" +
"    0%, 100% { background: rgba(255,82,82,0.3); }\n" +
"    50% { background: rgba(194,49,14,0.8); }\n" +
"}\n" +
".screen-container {\n" +
"    position: fixed; top: 0; left: 0; width: 100%; height: 100%;\n" +
"    display: flex; align-items: center; justify-content: center; background: #000;\n" +
"    cursor: crosshair; overflow: hidden;\n" +
"}\n" +
"#screen {\n" +
"    max-width: 100%; max-height: 100%; width: auto; height: auto;\n" +
"    object-fit: contain; display: block;\n" +
"    transition: max-width 0.3s, max-height 0.3s;\n" +
"}\n" +
"#screenCanvas {\n" +
"    max-width: 100%; max-height: 100%; width: auto; height: auto;\n" +
"    object-fit: contain; display: block;\n" +
"    margin: auto;\n" +
"}\n" +
"#screen.landscape-fill {\n" +
"    width: 100% !important; height: 100% !important;\n" +
"    max-width: 100% !important; max-height: 100% !important;\n" +
"    object-fit: contain;\n" +
"}\n" +
"#screen.stretch {\n" +
"    width: 100% !important; height: 100% !important;\n" +
"    max-width: 100% !important; max-height: 100% !important;\n" +
"    object-fit: fill !important;\n" +
"}\n" +
"#screenCanvas.landscape-fill {\n" +
"    width: 100% !important; height: 100% !important;\n" +
"    max-width: 100% !important; max-height: 100% !important;\n" +
"    object-fit: contain;\n" +
"}\n" +
"#screenCanvas.stretch {\n" +
"    width: 100% !important; height: 100% !important;\n" +
"    max-width: 100% !important; max-height: 100% !important;\n" +
"    object-fit: fill !important;\n" +
"}\n" +
".loading-overlay {\n" +
"    position: fixed; top: 0; left: 0; right: 0; bottom: 0;\n" +
"    display: flex; flex-direction: column; align-items: center; justify-content: center;\n" +
"    background: #000; z-index: 200; transition: opacity 0.5s;\n" +
"}\n" +
".loading-overlay.hidden { opacity: 0; pointer-events: none; }\n" +
".spinner {\n" +
"    width: 48px; height: 48px; border: 3px solid #222; border-top-color: var(--red-primary);\n" +
"    border-radius: 50%; animation: spin 1s linear infinite; margin-bottom: 16px;\n" +
"}\n" +
"@keyframes spin { to { transform: rotate(360deg); } }\n" +
".loading-text { color: #888; font-size: 14px; }\n" +
".loading-brand { color: var(--red-light); font-size: 20px; font-weight: bold; margin-bottom: 8px; }\n" +
".ripple {\n" +
"    position: absolute; width: 36px; height: 36px; border: 3px solid var(--red-light);\n" +
"    border-radius: 50%; pointer-events: none; transform: translate(-50%, -50%);\n" +
"    animation: ripple 0.5s ease-out forwards; z-index: 50;\n" +
"}\n" +
"@keyframes ripple {\n" +
"    0% { transform: translate(-50%,-50%) scale(0.3); opacity: 1; }\n" +
"    100% { transform: translate(-50%,-50%) scale(2.5); opacity: 0; }\n" +
"}\n" +
".bottom-strip {\n" +
"    position: fixed; bottom: 0; left: 0; right: 0; height: 28px;\n" +
"    background: var(--bg-dark); backdrop-filter: blur(12px); -webkit-backdrop-filter: blur(12px);\n" +
"    display: flex; align-items: center; justify-content: space-between;\n" +
"    padding: 0 12px; z-index: 100; transition: transform 0.3s ease;\n" +
"    border-top: 1px solid rgba(194,49,14,0.2); font-size: 10px; color: #888; font-family: monospace;\n" +
"}\n" +
".bottom-strip.hidden { transform: translateY(100%); }\n" +
".bottom-left, .bottom-right { display: flex; gap: 12px; align-items: center; }\n" +
".audio-prompt {\n" +
"    position: fixed; bottom: 40px; left: 50%; transform: translateX(-50%);\n" +
"    background: rgba(194,49,14,0.9); color: white; padding: 12px 24px;\n" +
"    border-radius: 24px; font-size: 14px; font-weight: 600; z-index: 150;\n" +
"    display: none; align-items: center; gap: 8px; cursor: pointer;\n" +
"    box-shadow: 0 4px 20px rgba(194,49,14,0.5); transition: opacity 0.3s;\n" +
"}\n" +
".audio-prompt.show { display: flex; }\n" +
".audio-prompt.hide { opacity: 0; pointer-events: none; }\n" +
".audio-prompt .speaker { font-size: 18px; animation: bounce 1s infinite; }\n" +
"@keyframes bounce { 0%,100% { transform: translateY(0); } 50% { transform: translateY(-3px); } }\n" +
".qr-panel {\n" +
"    position: fixed; top: 40px; right: 12px; z-index: 110;\n" +
"    background: var(--bg-dark); backdrop-filter: blur(12px); -webkit-backdrop-filter: blur(12px);\n" +
"    border-radius: 12px; padding: 16px; border: 1px solid rgba(194,49,14,0.3);\n" +
"    display: none; flex-direction: column; align-items: center; gap: 8px;\n" +
"}\n" +
".qr-panel.show { display: flex; }\n" +
".qr-panel img { width: 160px; height: 160px; background: white; padding: 4px; border-radius: 4px; }\n" +
".qr-panel .qr-title { color: #eee; font-size: 12px; font-weight: 600; }\n" +
".qr-panel .qr-sub { color: #888; font-size: 10px; }\n" +
".qr-panel .qr-share-btn {\n" +
"    margin-top: 4px; padding: 6px 16px; border: none; border-radius: 16px;\n" +
"    background: var(--red-primary); color: white; font-size: 12px; cursor: pointer;\n" +
"}\n" +
".qr-panel .qr-share-btn:hover { background: var(--red-light); }\n" +
"/* DRM warning overlay */\n" +
".drm-warning {\n" +
"    position: fixed; top: 50%; left: 50%; transform: translate(-50%, -50%);\n" +
"    background: rgba(0,0,0,0.92); color: #ddd;\n" +
"    padding: 24px 32px; border-radius: 16px; z-index: 250;\n" +
"    display: none; flex-direction: column; align-items: center;\n" +
"    gap: 12px; max-width: 90%; width: 420px;\n" +
"    border: 1px solid rgba(194,49,14,0.4);\n" +
"    text-align: center;\n" +
"}\n" +
".drm-warning.show { display: flex; }\n" +
".drm-warning .drm-icon { font-size: 36px; }\n" +
".drm-warning .drm-title { font-size: 16px; font-weight: 700; color: #fff; }\n" +
".drm-warning .drm-msg { font-size: 13px; color: #aaa; line-height: 1.5; }\n" +
".drm-warning .drm-close {\n" +
"    margin-top: 8px; padding: 8px 24px; border: none; border-radius: 8px;\n" +
"    background: var(--red-primary); color: white; font-size: 13px; cursor: pointer;\n" +
"}\n" +
".drm-warning .drm-close:hover { background: var(--red-light); }\n" +
".drm-warning .drm-timer {\n" +
"    font-size: 11px; color: #888; margin-top: 4px;\n" +
"}\n" +
".vol-panel {\n" +
"    position: fixed; top: 40px; right: 12px; z-index: 110;\n" +
"    background: var(--bg-dark); backdrop-filter: blur(12px); -webkit-backdrop-filter: blur(12px);\n" +
"    border-radius: 12px; padding: 16px; border: 1px solid rgba(194,49,14,0.3);\n" +
"    display: none; flex-direction: column; align-items: center; gap: 10px;\n" +
"}\n" +
".vol-panel.show { display: flex; }\n" +
".vol-panel .vol-title { color: #eee; font-size: 12px; font-weight: 600; }\n" +
".vol-panel .vol-row { display: flex; align-items: center; gap: 8px; }\n" +
".vol-btn {\n" +
"    width: 36px; height: 36px; border: none; border-radius: 8px;\n" +
"    background: rgba(255,255,255,0.1); color: #ddd; font-size: 18px; cursor: pointer;\n" +
"    display: flex; align-items: center; justify-content: center; transition: background 0.2s;\n" +
"}\n" +
".vol-btn:hover { background: var(--red-primary); color: white; }\n" +
".vol-slider {\n" +
"    -webkit-appearance: none; appearance: none;\n" +
"    width: 120px; height: 6px; border-radius: 3px;\n" +
"    background: rgba(255,255,255,0.2); outline: none; cursor: pointer;\n" +
"}\n" +
".vol-slider::-webkit-slider-thumb {\n" +
"    -webkit-appearance: none; appearance: none;\n" +
"    width: 18px; height: 18px; border-radius: 50%;\n" +
"    background: var(--red-primary); cursor: pointer;\n" +
"}\n" +
".vol-slider::-moz-range-thumb {\n" +
"    width: 18px; height: 18px; border-radius: 50%;\n" +
"    background: var(--red-primary); cursor: pointer; border: none;\n" +
"}\n" +
".vol-mute-btn {\n" +
"    padding: 6px 16px; border: none; border-radius: 16px;\n" +
"    background: rgba(255,255,255,0.1); color: #ddd; font-size: 12px; cursor: pointer;\n" +
"}\n" +
".vol-mute-btn:hover { background: var(--red-primary); color: white; }\n" +
"</style>\n" +
"</head>\n" +
"<body>\n" +
"\n" +
"<div class=\"loading-overlay\" id=\"loading\">\n" +
"    <div class=\"loading-brand\">Selnobex</div>\n" +
"    <div class=\"spinner\"></div>\n" +
"    <div class=\"loading-text\">Connecting to Android screen...</div>\n" +
"</div>\n" +
"\n" +
"<div class=\"topbar\" id=\"topbar\">\n" +
"    <div class=\"topbar-left\">\n" +
"        <div class=\"topbar-logo\">W</div>\n" +
"        <span class=\"topbar-title\">Selnobex</span>\n" +
"        <span class=\"topbar-status\">\n" +
"            <span class=\"status-dot\" id=\"statusDot\"></span>\n" +
"            <span id=\"statusText\">Connecting</span>\n" +
"        </span>\n" +
"        <span class=\"trial-badge\" id=\"trialBadge\"></span>\n" +
"        <span class=\"viewer-badge\" id=\"viewerBadge\"></span>\n" +
"    </div>\n" +
"    <div class=\"topbar-right\">\n" +
"        <button class=\"icon-btn pulse\" id=\"audioBtn\" onclick=\"toggleAudio()\" title=\"Tap to enable audio\">&#x1F50A;</button>\n" +
"        <button class=\"icon-btn\" id=\"stretchBtn\" onclick=\"toggleStretch()\" title=\"Stretch to fill\">&#x2922;</button>\n" +
"        <button class=\"icon-btn\" id=\"fullscreenBtn\" onclick=\"toggleFullscreen()\" title=\"Fullscreen\">&#x26F6;</button>\n" +
"        <button class=\"icon-btn\" id=\"qrBtn\" onclick=\"toggleQrPanel()\" title=\"QR Code\">&#x1F4F1;</button>\n" +
"        <button class=\"icon-btn\" id=\"volBtn\" onclick=\"toggleVolPanel()\" title=\"Volume\">&#x1F509;</button>\n" +
"        <button class=\"icon-btn\" onclick=\"refreshStream()\" title=\"Refresh\">&#x21BB;</button>\n" +
"    </div>\n" +
"</div>\n" +
"\n" +
"<div class=\"screen-container\" id=\"screenContainer\">\n" +
"    <img id=\"screen\" src=\"\" alt=\"\" draggable=\"false\" />\n" +
"    <canvas id=\"screenCanvas\" style=\"display:none;\"></canvas>\n" +
"</div>\n" +
"\n" +
"<div class=\"qr-panel\" id=\"qrPanel\">\n" +
"    <div class=\"qr-title\">Scan to connect</div>\n" +
"    <img id=\"qrImg\" src=\"\" alt=\"QR Code\" />\n" +
"    <div class=\"qr-sub\">Point your phone camera here</div>\n" +
"    <button class=\"qr-share-btn\" onclick=\"shareUrl()\">Share URL</button>\n" +
"</div>\n" +
"\n" +
"<!-- Volume Panel -->\n" +
"<div class=\"vol-panel\" id=\"volPanel\">\n" +
"    <div class=\"vol-title\">Volume</div>\n" +
"    <div class=\"vol-row\">\n" +
"        <button class=\"vol-btn\" onclick=\"sendVolume('up')\" title=\"Volume Up\">&#x1F50A;</button>\n" +
"        <input type=\"range\" id=\"volSlider\" class=\"vol-slider\" min=\"0\" max=\"100\" value=\"50\" onchange=\"sendVolumeLevel(this.value)\" />\n" +
"        <button class=\"vol-btn\" onclick=\"sendVolume('down')\" title=\"Volume Down\">&#x1F508;</button>\n" +
"    </div>\n" +
"    <div class=\"vol-row\">\n" +
"        <button class=\"vol-mute-btn\" id=\"muteBtn\" onclick=\"toggleMute()\" title=\"Mute\">&#x1F507; Mute</button>\n" +
"    </div>\n" +
"</div>\n" +
"\n" +
"<div class=\"bottom-strip\" id=\"bottomStrip\">\n" +
"    <div class=\"bottom-left\"><span id=\"streamInfo\">-</span></div>\n" +
"    <div class=\"bottom-right\"><span id=\"fpsInfo\">0 fps</span><span id=\"clickInfo\">0 clicks</span></div>\n" +
"</div>\n" +
"\n" +
"<div class=\"audio-prompt\" id=\"audioPrompt\" onclick=\"enableAudio()\">\n" +
"    <span class=\"speaker\">&#x1F50A;</span>\n" +
"    <span>Tap anywhere to enable audio</span>\n" +
"</div>\n" +
"\n" +
"<!-- DRM Warning Panel -->\n" +
"<div class=\"drm-warning\" id=\"drmWarning\">\n" +
"    <div class=\"drm-icon\">&#x1F512;</div>\n" +
"    <div class=\"drm-title\">DRM-Protected Video</div>\n" +
"    <div class=\"drm-msg\">\n" +
"        The app on your phone is showing DRM-protected content (e.g., Prime Video, Netflix, Disney+, Paramount+). <br><br>\n" +
"        <b>Why is the screen black?</b><br>\n" +
"        These apps use hardware-level content protection that prevents ANY screen recording or mirroring. This is enforced by the app and your device's security chip, not by Selnobex. <br><br>\n" +
"        <b>What works:</b> Audio is still streaming.\n" +
"    </div>\n" +
"    <button class=\"drm-close\" onclick=\"hideDrmWarning()\">Got it</button>\n" +
"    <div class=\"drm-timer\" id=\"drmTimer\">Closing in 30s...</div>\n" +
"</div>\n" +
"\n" +
"<script>\n" +
"const screenImg = document.getElementById('screen');\n" +
"const screenCanvas = document.getElementById('screenCanvas');\n" +
"const screenCtx = screenCanvas.getContext('2d');\n" +
"const screenContainer = document.getElementById('screenContainer');\n" +
"const loading = document.getElementById('loading');\n" +
"const topbar = document.getElementById('topbar');\n" +
"const bottomStrip = document.getElementById('bottomStrip');\n" +
"const statusDot = document.getElementById('statusDot');\n" +
"const statusText = document.getElementById('statusText');\n" +
"const streamInfo = document.getElementById('streamInfo');\n" +
"const fpsInfo = document.getElementById('fpsInfo');\n" +
"const clickInfo = document.getElementById('clickInfo');\n" +
"const audioBtn = document.getElementById('audioBtn');\n" +
"const audioPrompt = document.getElementById('audioPrompt');\n" +
"const fullscreenBtn = document.getElementById('fullscreenBtn');\n" +
"const qrPanel = document.getElementById('qrPanel');\n" +
"const qrImg = document.getElementById('qrImg');\n" +
"const trialBadge = document.getElementById('trialBadge');\n" +
"const viewerBadge = document.getElementById('viewerBadge');\n" +
"\n" +
"let streamWidth = 0, streamHeight = 0;\n" +
"let clickCount = 0, frameCount = 0;\n" +
"let lastFpsTime = Date.now();\n" +
"let hideTimer = null;\n" +
"let isFullscreen = false;\n" +
"let isLandscape = false;\n" +
"\n" +
"let controlLocked = false;\n" +
"\n" +
"// ===== Swipe/scroll state =====\n" +
"let swipeStart = null;\n" +
"let swipeMoved = false;\n" +
"const SWIPE_THRESHOLD = 30; // pixels before a tap becomes a swipe\n" +
"\n" +
"// ===== Touch/mouse dedup =====\n" +
"// On mobile browsers, touch events fire followed by synthetic mouse events.\n" +
"// We suppress mouse events for a short window after touch events to prevent double-clicks.\n" +
"let lastTouchTime = 0;\n" +
"const TOUCH_MOUSE_DEDUP_MS = 500;\n" +
"\n" +
"// ===== Debug overlay (enable with ?debug=1) =====\n" +
"const DEBUG = new URLSearchParams(window.location.search).has('debug');\n" +
"function dbg(msg) { if (DEBUG) console.log('[Selnobex] ' + msg); }\n" +
"dbg('Web client loaded, debug mode on');\n" +
"\n" +
"// ===== Trial badge =====\n" +
"function updateTrialBadge() {\n" +
"    fetch('/info').then(r => r.json()).then(data => {\n" +
"        if (data.trial_days !== undefined && data.trial_days >= 0 && !data.unlocked) {\n" +
"            if (data.trial_days > 0) {\n" +
"                trialBadge.textContent = 'Trial: ' + data.trial_days + 'd left';\n" +
"            } else if (data.trial_hours !== undefined && data.trial_hours > 0) {\n" +
"                trialBadge.textContent = 'Trial: ' + data.trial_hours + 'h left';\n" +
"            } else {\n" +
"                trialBadge.textContent = 'Trial expired';\n" +
"            }\n" +
"            trialBadge.classList.add('show');\n" +
"        } else if (data.unlocked) {\n" +
"            trialBadge.classList.remove('show');\n" +
"        }\n" +
"    }).catch(() => {});\n" +
"}\n" +
"\n" +
"function checkOrientation() {\n" +
"    if (streamWidth > 0 && streamHeight > 0) {\n" +
"        isLandscape = streamWidth > streamHeight;\n" +
"        const el = streamMode === 'fetch' ? screenCanvas : screenImg;\n" +
"        if (isLandscape) {\n" +
"            el.classList.add('landscape-fill');\n" +
"        } else {\n" +
"            el.classList.remove('landscape-fill');\n" +
"        }\n" +
"    }\n" +
"}\n" +
"\n" +
"function showBars() {\n" +
"    topbar.classList.remove('hidden');\n" +
"    bottomStrip.classList.remove('hidden');\n" +
"    clearTimeout(hideTimer);\n" +
"    hideTimer = setTimeout(hideBars, 3000);\n" +
"}\n" +
"function hideBars() {\n" +
"    topbar.classList.add('hidden');\n" +
"    bottomStrip.classList.add('hidden');\n" +
"    qrPanel.classList.remove('show');\n" +
"}\n" +
"\n" +
"// ===== Stretch toggle =====\n" +
"let stretchEnabled = false;\n" +
"function toggleStretch() {\n" +
"    stretchEnabled = !stretchEnabled;\n" +
"    const el = streamMode === 'fetch' ? screenCanvas : screenImg;\n" +
"    if (stretchEnabled) {\n" +
"        el.classList.add('stretch');\n" +
"        document.getElementById('stretchBtn').style.background = 'var(--red-primary)';\n" +
"        document.getElementById('stretchBtn').style.color = 'white';\n" +
"    } else {\n" +
"        el.classList.remove('stretch');\n" +
"        document.getElementById('stretchBtn').style.background = '';\n" +
"        document.getElementById('stretchBtn').style.color = '';\n" +
"    }\n" +
"}\n" +
"\n" +
"// ===== Fullscreen toggle =====\n" +
"function toggleFullscreen() {\n" +
"    const elem = document.documentElement;\n" +
"    if (!document.fullscreenElement && !document.webkitFullscreenElement && !document.mozFullScreenElement) {\n" +
"        if (elem.requestFullscreen) elem.requestFullscreen().catch(e => console.log(e));\n" +
"        else if (elem.webkitRequestFullscreen) elem.webkitRequestFullscreen();\n" +
"        else if (elem.mozRequestFullScreen) elem.mozRequestFullScreen();\n" +
"        else if (elem.msRequestFullscreen) elem.msRequestFullscreen();\n" +
"        isFullscreen = true;\n" +
"        fullscreenBtn.innerHTML = '&#x2716;';\n" +
"        fullscreenBtn.title = 'Exit Fullscreen';\n" +
"    } else {\n" +
"        if (document.exitFullscreen) document.exitFullscreen();\n" +
"        else if (document.webkitExitFullscreen) document.webkitExitFullscreen();\n" +
"        else if (document.mozCancelFullScreen) document.mozCancelFullScreen();\n" +
"        else if (document.msExitFullscreen) document.msExitFullscreen();\n" +
"        isFullscreen = false;\n" +
"        fullscreenBtn.innerHTML = '&#x26F6;';\n" +
"        fullscreenBtn.title = 'Fullscreen';\n" +
"    }\n" +
"}\n" +
"document.addEventListener('fullscreenchange', () => {\n" +
"    isFullscreen = !!document.fullscreenElement;\n" +
"    fullscreenBtn.innerHTML = isFullscreen ? '&#x2716;' : '&#x26F6;';\n" +
"});\n" +
"document.addEventListener('webkitfullscreenchange', () => {\n" +
"    isFullscreen = !!document.webkitFullscreenElement;\n" +
"    fullscreenBtn.innerHTML = isFullscreen ? '&#x2716;' : '&#x26F6;';\n" +
"});\n" +
"\n" +
"// ===== QR Code Panel =====\n" +
"function toggleQrPanel() {\n" +
"    if (qrPanel.classList.contains('show')) {\n" +
"        qrPanel.classList.remove('show');\n" +
"    } else {\n" +
"        // Generate QR client-side for Samsung TV / Tizen browser compatibility\n" +
"        // These browsers often fail to render server-generated QR PNGs\n" +
"        generateClientQr(window.location.href);\n" +
"        qrPanel.classList.add('show');\n" +
"    }\n" +
"}\n" +
"\n" +
"// Client-side QR drawing: the server's code is redrawn on a canvas and shown as a data URL,\n" +
"// since Samsung TV browsers fail to render the server-generated PNG directly\n" +
"function generateClientQr(text) {\n" +
"    const qrImg = document.getElementById('qrImg');\n" +
"    if (!qrImg) return;\n" +
"    try {\n" +
"        const qrCanvas = document.createElement('canvas');\n" +
"        const size = 256;\n" +
"        qrCanvas.width = size;\n" +
"        qrCanvas.height = size;\n" +
"        const ctx = qrCanvas.getContext('2d');\n" +
"\n" +
"        ctx.fillStyle = 'white';\n" +
"        ctx.fillRect(0, 0, size, size);\n" +
"\n" +
"        // The server encodes the code (/qr); the canvas redraws it, so the panel shows a data URL\n" +
"        const qrSrc = new Image();\n" +
"        qrSrc.onload = function() {\n" +
"            ctx.drawImage(qrSrc, 0, 0, size, size);\n" +
"            qrImg.src = qrCanvas.toDataURL('image/png');\n" +
"        };\n" +
"        qrSrc.src = '/qr?url=' + encodeURIComponent(text);\n" +
"    } catch (e) {\n" +
"        // Fallback to server-generated QR\n" +
"        qrImg.src = '/qr?url=' + encodeURIComponent(text);\n" +
"    }\n" +
"}\n" +
"\n" +
"function shareUrl() {\n" +
"    const url = window.location.href;\n" +
"    if (navigator.share) {\n" +
"        navigator.share({ title: 'Selnobex', text: 'Connect to my screen:', url: url }).catch(() => {});\n" +
"    } else if (navigator.clipboard) {\n" +
"        navigator.clipboard.writeText(url).then(() => alert('URL copied: ' + url)).catch(() => prompt('Copy URL:', url));\n" +
"    } else {\n" +
"        prompt('Copy URL:', url);\n" +
"    }\n" +
"}\n" +
"\n" +
"// ===== Stream info =====\n" +
"function fetchInfo() {\n" +
"    fetch('/info').then(r => r.json()).then(data => {\n" +
"        if (data.stream_width && data.stream_width > 0) {\n" +
"            streamWidth = data.stream_width;\n" +
"            streamHeight = data.stream_height;\n" +
"            streamInfo.textContent = data.stream_width + 'x' + data.stream_height + ' @ ' + data.width + 'x' + data.height;\n" +
"            checkOrientation();\n" +
"        }\n" +
"        // Update lock status\n" +
"        controlLocked = data.control_locked === true;\n" +
"        if (controlLocked) {\n" +
"            statusText.textContent = 'Live (Locked)';\n" +
"            screenContainer.style.cursor = 'not-allowed';\n" +
"        } else {\n" +
"            statusText.textContent = 'Live';\n" +
"            screenContainer.style.cursor = 'crosshair';\n" +
"        }\n" +
"        // Update viewer count\n" +
"        const viewers = data.viewers || 0;\n" +
"        if (viewers > 0) {\n" +
"            viewerBadge.textContent = viewers + (viewers === 1 ? ' viewer' : ' viewers');\n" +
"            viewerBadge.classList.add('show');\n" +
"        } else {\n" +
"            viewerBadge.classList.remove('show');\n" +
"        }\n" +
"        updateTrialBadge();\n" +
"    }).catch(() => {});\n" +
"}\n" +
"fetchInfo();\n" +
"setInterval(fetchInfo, 5000);\n" +
"setInterval(updateTrialBadge, 30000); // refresh trial badge every 30s\n" +
"\n" +
"// ===== Stream: fetch-based frame pulling (better for Samsung TV / Tizen) =====\n" +
"// Many Samsung TV browsers handle MJPEG poorly (internal buffering causes lag).\n" +
"// Instead, we fetch individual /frame JPEGs in a loop and draw to canvas/img.\n" +
"// This gives us full control over timing and eliminates browser MJPEG buffering.\n" +
"// Falls back to MJPEG (/stream) if fetch-based pulling fails.\n" +
"let streamMode = 'fetch'; // 'fetch' or 'mjpeg'\n" +
"let frameFetchInProgress = false;\n" +
"let frameFetchErrors = 0;\n" +
"let lastFrameTime = Date.now();\n" +
"let streamWatchdog = null;\n" +
"const STREAM_TIMEOUT_MS = 20000;\n" +
"let fetchLoopRunning = true;\n" +
"let fetchLoopId = 0; // only the newest loop keeps pulling\n" +
"\n" +
"// Hidden image for decoding JPEG blobs (offscreen, then draw to visible element)\n" +
"const decodeImg = new Image();\n" +
"\n" +
"decodeImg.onload = function() {\n" +
"    loading.classList.add('hidden');\n" +
"    statusDot.classList.add('live');\n" +
"    statusText.textContent = 'Live';\n" +
"\n" +
"    // Draw to canvas for rendering\n" +
"    if (streamMode === 'fetch') {\n" +
"        if (screenCanvas.width !== decodeImg.naturalWidth) screenCanvas.width = decodeImg.naturalWidth;\n" +
"        if (screenCanvas.height !== decodeImg.naturalHeight) screenCanvas.height = decodeImg.naturalHeight;\n" +
"        screenCtx.drawImage(decodeImg, 0, 0);\n" +
"    }\n" +
"\n" +
"    if (!streamWidth && decodeImg.naturalWidth > 0) {\n" +
"        streamWidth = decodeImg.naturalWidth;\n" +
"        streamHeight = decodeImg.naturalHeight;\n" +
"        dbg('Stream dimensions from frame: ' + streamWidth + 'x' + streamHeight);\n" +
"        checkOrientation();\n" +
"    }\n" +
"\n" +
"    frameCount++;\n" +
"    let now = Date.now();\n" +
"    if (now - lastFpsTime >= 1000) {\n" +
"        fpsInfo.textContent = frameCount + ' fps';\n" +
"        frameCount = 0;\n" +
"        lastFpsTime = now;\n" +
"    }\n" +
"    if (!audioStarted) audioPrompt.classList.add('show');\n" +
"    lastFrameTime = now;\n" +
"};\n" +
"\n" +
"decodeImg.onerror = function() {\n" +
"    frameFetchErrors++;\n" +
"    if (frameFetchErrors > 5 && streamMode === 'fetch') {\n" +
"        dbg('Fetch frame errors exceeded, falling back to MJPEG');\n" +
"        switchToMjpeg();\n" +
"    }\n" +
"};\n" +
"\n" +
"function startFetchLoop() {\n" +
"    fetchLoopRunning = true;\n" +
"    const loopId = ++fetchLoopId;\n" +
"    function pullFrame() {\n" +
"        if (!fetchLoopRunning || loopId !== fetchLoopId) return;\n" +
"        if (frameFetchInProgress) {\n" +
"            requestAnimationFrame(pullFrame);\n" +
"            return;\n" +
"        }\n" +
"        frameFetchInProgress = true;\n" +
"        fetch('/frame?ts=' + Date.now(), { cache: 'no-store' })\n" +
"            .then(r => {\n" +
"                if (!r.ok) throw new Error('HTTP ' + r.status);\n" +
"                return r.blob();\n" +
"            })\n" +
"            .then(blob => {\n" +
"                const url = URL.createObjectURL(blob);\n" +
"                decodeImg.src = url;\n" +
"                // Revoke after load to free memory\n" +
"                setTimeout(() => URL.revokeObjectURL(url), 100);\n" +
"                frameFetchErrors = 0;\n" +
"                frameFetchInProgress = false;\n" +
"                // Immediately request next frame\n" +
"                requestAnimationFrame(pullFrame);\n" +
"            })\n" +
"            .catch(err => {\n" +
"                frameFetchInProgress = false;\n" +
"                frameFetchErrors++;\n" +
"                if (frameFetchErrors > 5 && streamMode === 'fetch') {\n" +
"                    dbg('Fetch loop errors, falling back to MJPEG: ' + err);\n" +
"                    switchToMjpeg();\n" +
"                } else {\n" +
"                    // Brief retry\n" +
"                    setTimeout(pullFrame, 200);\n" +
"                }\n" +
"            });\n" +
"    }\n" +
"    requestAnimationFrame(pullFrame);\n" +
"}\n" +
"\n" +
"function switchToMjpeg() {\n" +
"    streamMode = 'mjpeg';\n" +
"    fetchLoopRunning = false;\n" +
"    screenCanvas.style.display = 'none';\n" +
"    screenImg.style.display = 'block';\n" +
"    screenImg.classList.add('mjpeg-active');\n" +
"    dbg('Switched to MJPEG fallback mode');\n" +
"    screenImg.onload = mjpegOnLoad;\n" +
"    screenImg.onerror = mjpegOnError;\n" +
"    screenImg.src = '/stream?ts=' + Date.now();\n" +
"}\n" +
"\n" +
"function mjpegOnLoad() {\n" +
"    loading.classList.add('hidden');\n" +
"    statusDot.classList.add('live');\n" +
"    statusText.textContent = 'Live';\n" +
"    if (!streamWidth && screenImg.naturalWidth > 0) {\n" +
"        streamWidth = screenImg.naturalWidth;\n" +
"        streamHeight = screenImg.naturalHeight;\n" +
"        checkOrientation();\n" +
"    }\n" +
"    frameCount++;\n" +
"    let now = Date.now();\n" +
"    if (now - lastFpsTime >= 1000) {\n" +
"        fpsInfo.textContent = frameCount + ' fps';\n" +
"        frameCount = 0;\n" +
"        lastFpsTime = now;\n" +
"    }\n" +
"    if (!audioStarted) audioPrompt.classList.add('show');\n" +
"    lastFrameTime = now;\n" +
"}\n" +
"\n" +
"function mjpegOnError() {\n" +
"    dbg('MJPEG stream error, reconnecting');\n" +
"    statusDot.classList.remove('live');\n" +
"    statusText.textContent = 'Reconnecting';\n" +
"    loading.classList.remove('hidden');\n" +
"    document.querySelector('.loading-text').textContent = 'Reconnecting...';\n" +
"    setTimeout(() => { screenImg.src = '/stream?ts=' + Date.now(); }, 2000);\n" +
"}\n" +
"\n" +
"function refreshStream() {\n" +
"    loading.classList.remove('hidden');\n" +
"    if (streamMode === 'fetch') {\n" +
"        // Restart fetch loop\n" +
"        fetchLoopRunning = false;\n" +
"        frameFetchInProgress = false;\n" +
"        setTimeout(() => { streamMode = 'fetch'; startFetchLoop(); }, 100);\n" +
"    } else {\n" +
"        screenImg.src = '/stream?ts=' + Date.now();\n" +
"    }\n" +
"}\n" +
"\n" +
"// Stream watchdog\n" +
"function checkStreamHealth() {\n" +
"    if (Date.now() - lastFrameTime > STREAM_TIMEOUT_MS) {\n" +
"        dbg('Stream watchdog: no frame in ' + STREAM_TIMEOUT_MS + 'ms, reconnecting');\n" +
"        if (streamMode === 'fetch') {\n" +
"            fetchLoopRunning = false;\n" +
"            frameFetchInProgress = false;\n" +
"            startFetchLoop();\n" +
"        } else {\n" +
"            screenImg.src = '/stream?ts=' + Date.now();\n" +
"        }\n" +
"        lastFrameTime = Date.now();\n" +
"    }\n" +
"    streamWatchdog = setTimeout(checkStreamHealth, STREAM_TIMEOUT_MS);\n" +
"}\n" +
"\n" +
"// Start fetch-based frame pulling (primary mode)\n" +
"screenCanvas.style.display = 'block';\n" +
"screenImg.style.display = 'none';\n" +
"startFetchLoop();\n" +
"streamWatchdog = setTimeout(checkStreamHealth, STREAM_TIMEOUT_MS);\n" +
"\n" +
"// ===== Coordinate calculation =====\n" +
"// Maps a client (browser) coordinate to stream (Android) coordinate.\n" +
"// Accounts for object-fit: contain OR fill (stretch mode).\n" +
"function mapCoords(clientX, clientY) {\n" +
"    const renderEl = streamMode === 'fetch' ? screenCanvas : screenImg;\n" +
"    const rect = renderEl.getBoundingClientRect();\n" +
"    const elemW = rect.width;\n" +
"    const elemH = rect.height;\n" +
"    if (elemW < 2 || elemH < 2) {\n" +
"        dbg('mapCoords: element too small (' + elemW + 'x' + elemH + ')');\n" +
"        return null;\n" +
"    }\n" +
"\n" +
"    let displayedW = elemW, displayedH = elemH, offsetX = 0, offsetY = 0;\n" +
"\n" +
"    // In stretch mode (object-fit: fill), the image fills the entire element \u2014 no letterboxing\n" +
"    if (stretchEnabled || screenImg.classList.contains('stretch')) {\n" +
"        displayedW = elemW;\n" +
"        displayedH = elemH;\n" +
"    } else if (streamWidth > 0 && streamHeight > 0) {\n" +
"        const imgAspect = streamWidth / streamHeight;\n" +
"        const elemAspect = elemW / elemH;\n" +
"        if (imgAspect > elemAspect) {\n" +
"            displayedW = elemW;\n" +
"            displayedH = elemW / imgAspect;\n" +
"            offsetY = (elemH - displayedH) / 2;\n" +
"        } else {\n" +
"            displayedH = elemH;\n" +
"            displayedW = elemH * imgAspect;\n" +
"            offsetX = (elemW - displayedW) / 2;\n" +
"        }\n" +
"    }\n" +
"\n" +
"    const relX = clientX - rect.left - offsetX;\n" +
"    const relY = clientY - rect.top - offsetY;\n" +
"    if (relX < 0 || relX > displayedW || relY < 0 || relY > displayedH) {\n" +
"        dbg('mapCoords: out of bounds relX=' + relX + ' relY=' + relY + ' dispW=' + displayedW + ' dispH=' + displayedH);\n" +
"        return null;\n" +
"    }\n" +
"\n" +
"    const x = Math.round(relX * (streamWidth / Math.max(1, displayedW)));\n" +
"    const y = Math.round(relY * (streamHeight / Math.max(1, displayedH)));\n" +
"    return { x: x, y: y };\n" +
"}\n" +
"\n" +
"// ===== Click / tap handling =====\n" +
"function doClick(clientX, clientY) {\n" +
"    if (controlLocked) {\n" +
"        dbg('click blocked: control locked');\n" +
"        return;\n" +
"    }\n" +
"    const coords = mapCoords(clientX, clientY);\n" +
"    if (!coords) {\n" +
"        dbg('click dropped: mapCoords returned null for (' + clientX + ',' + clientY + ')');\n" +
"        return;\n" +
"    }\n" +
"    dbg('click at (' + clientX + ',' + clientY + ') -> stream (' + coords.x + ',' + coords.y + ')');\n" +
"    const ripple = document.createElement('div');\n" +
"    ripple.className = 'ripple';\n" +
"    ripple.style.left = clientX + 'px';\n" +
"    ripple.style.top = clientY + 'px';\n" +
"    document.body.appendChild(ripple);\n" +
"    setTimeout(() => ripple.remove(), 500);\n" +
"    clickCount++;\n" +
"    clickInfo.textContent = clickCount + ' clicks';\n" +
"    fetch('/click?x=' + coords.x + '&y=' + coords.y).then(r => r.json()).then(data => {\n" +
"        dbg('click response: ' + JSON.stringify(data));\n" +
"    }).catch(err => dbg('click error: ' + err));\n" +
"}\n" +
"\n" +
"// ===== Swipe / scroll handling =====\n" +
"function doSwipe(startX, startY, endX, endY) {\n" +
"    if (controlLocked) return;\n" +
"    const start = mapCoords(startX, startY);\n" +
"    const end = mapCoords(endX, endY);\n" +
"    if (!start || !end) return;\n" +
"    fetch('/swipe?sx=' + start.x + '&sy=' + start.y + '&ex=' + end.x + '&ey=' + end.y).then(r => r.json()).catch(() => {});\n" +
"}\n" +
"\n" +
"// ===== Unified Pointer Events (preferred for modern browsers incl. Safari) =====\n" +
"// Pointer Events unify mouse, touch, and pen into a single API.\n" +
"// This avoids the touch\u2192synthetic-mouse double-fire problem entirely.\n" +
"let pointerDown = false;\n" +
"let pointerStart = null;\n" +
"let pointerMoved = false;\n" +
"let pointerType = null;\n" +
"\n" +
"// Detect Pointer Events support\n" +
"const HAS_POINTER = window.PointerEvent !== undefined || window.MSPointerEvent !== undefined;\n" +
"dbg('Pointer Events support: ' + HAS_POINTER);\n" +
"\n" +
"if (HAS_POINTER) {\n" +
"    // Use Pointer Events (Chrome, Safari, Firefox all support this now)\n" +
"    const pointerDownHandler = function(e) {\n" +
"        if (loading.classList.contains('hidden') === false) { dbg('pointerdown ignored: loading'); return; }\n" +
"        if (!audioStarted) enableAudio();\n" +
"        pointerDown = true;\n" +
"        pointerType = e.pointerType;\n" +
"        pointerStart = { x: e.clientX, y: e.clientY };\n" +
"        pointerMoved = false;\n" +
"        dbg('pointerdown (' + e.pointerType + ') at (' + e.clientX + ',' + e.clientY + ')');\n" +
"        if (e.pointerType === 'touch') e.preventDefault();\n" +
"    };\n" +
"\n" +
"    const pointerMoveHandler = function(e) {\n" +
"        if (!pointerDown || !pointerStart) return;\n" +
"        const dx = e.clientX - pointerStart.x;\n" +
"        const dy = e.clientY - pointerStart.y;\n" +
"        if (Math.abs(dx) > SWIPE_THRESHOLD || Math.abs(dy) > SWIPE_THRESHOLD) {\n" +
"            pointerMoved = true;\n" +
"        }\n" +
"    };\n" +
"\n" +
"    const pointerUpHandler = function(e) {\n" +
"        if (!pointerDown) return;\n" +
"        pointerDown = false;\n" +
"        if (!pointerMoved) {\n" +
"            // Click/tap\n" +
"            doClick(e.clientX, e.clientY);\n" +
"        } else if (pointerStart) {\n" +
"            // Swipe/drag\n" +
"            doSwipe(pointerStart.x, pointerStart.y, e.clientX, e.clientY);\n" +
"        }\n" +
"        dbg('pointerup (' + (e.pointerType || pointerType) + ') moved=' + (!pointerMoved ? 'click' : 'swipe'));\n" +
"        pointerStart = null;\n" +
"        pointerMoved = false;\n" +
"    };\n" +
"\n" +
"    screenContainer.addEventListener('pointerdown', pointerDownHandler);\n" +
"    screenContainer.addEventListener('pointermove', pointerMoveHandler);\n" +
"    screenContainer.addEventListener('pointerup', pointerUpHandler);\n" +
"    screenContainer.addEventListener('pointercancel', function(e) {\n" +
"        pointerDown = false;\n" +
"        pointerStart = null;\n" +
"        pointerMoved = false;\n" +
"    });\n" +
"\n" +
"    // Prevent default touch behaviors on the container\n" +
"    screenContainer.style.touchAction = 'none';\n" +
"\n" +
"} else {\n" +
"    // ===== Fallback: Mouse + Touch events for older browsers =====\n" +
"    dbg('Using fallback mouse+touch events');\n" +
"\n" +
"    let mouseDown = false;\n" +
"    let mouseDownX = 0, mouseDownY = 0;\n" +
"\n" +
"    screenContainer.addEventListener('mousedown', function(e) {\n" +
"        // Suppress synthetic mouse events after touch\n" +
"        if (Date.now() - lastTouchTime < TOUCH_MOUSE_DEDUP_MS) { dbg('mousedown suppressed (touch dedup)'); return; }\n" +
"        if (loading.classList.contains('hidden') === false) return;\n" +
"        if (e.button !== 0) return;\n" +
"        if (!audioStarted) enableAudio();\n" +
"        mouseDown = true;\n" +
"        mouseDownX = e.clientX;\n" +
"        mouseDownY = e.clientY;\n" +
"        swipeStart = { x: e.clientX, y: e.clientY };\n" +
"        swipeMoved = false;\n" +
"    });\n" +
"\n" +
"    screenContainer.addEventListener('mousemove', function(e) {\n" +
"        if (!mouseDown || !swipeStart) return;\n" +
"        const dx = e.clientX - swipeStart.x;\n" +
"        const dy = e.clientY - swipeStart.y;\n" +
"        if (Math.abs(dx) > SWIPE_THRESHOLD || Math.abs(dy) > SWIPE_THRESHOLD) {\n" +
"            swipeMoved = true;\n" +
"        }\n" +
"    });\n" +
"\n" +
"    screenContainer.addEventListener('mouseup', function(e) {\n" +
"        if (!mouseDown) return;\n" +
"        mouseDown = false;\n" +
"        if (Date.now() - lastTouchTime < TOUCH_MOUSE_DEDUP_MS) { dbg('mouseup suppressed (touch dedup)'); return; }\n" +
"        if (e.button !== 0) return;\n" +
"        if (!swipeMoved) {\n" +
"            doClick(e.clientX, e.clientY);\n" +
"        } else {\n" +
"            doSwipe(swipeStart.x, swipeStart.y, e.clientX, e.clientY);\n" +
"        }\n" +
"        swipeStart = null;\n" +
"        swipeMoved = false;\n" +
"    });\n" +
"\n" +
"    let touchStart = null;\n" +
"\n" +
"    screenContainer.addEventListener('touchstart', function(e) {\n" +
"        if (loading.classList.contains('hidden') === false) return;\n" +
"        if (!audioStarted) enableAudio();\n" +
"        if (e.touches.length === 1) {\n" +
"            const t = e.touches[0];\n" +
"            touchStart = { x: t.clientX, y: t.clientY };\n" +
"            swipeMoved = false;\n" +
"        }\n" +
"        e.preventDefault();\n" +
"    }, { passive: false });\n" +
"\n" +
"    screenContainer.addEventListener('touchmove', function(e) {\n" +
"        if (!touchStart) return;\n" +
"        const t = e.touches[0];\n" +
"        const dx = t.clientX - touchStart.x;\n" +
"        const dy = t.clientY - touchStart.y;\n" +
"        if (Math.abs(dx) > SWIPE_THRESHOLD || Math.abs(dy) > SWIPE_THRESHOLD) {\n" +
"            swipeMoved = true;\n" +
"        }\n" +
"        e.preventDefault();\n" +
"    }, { passive: false });\n" +
"\n" +
"    screenContainer.addEventListener('touchend', function(e) {\n" +
"        if (!touchStart) return;\n" +
"        lastTouchTime = Date.now();\n" +
"        const t = e.changedTouches[0];\n" +
"        if (!swipeMoved) {\n" +
"            doClick(t.clientX, t.clientY);\n" +
"        } else {\n" +
"            doSwipe(touchStart.x, touchStart.y, t.clientX, t.clientY);\n" +
"        }\n" +
"        touchStart = null;\n" +
"        swipeMoved = false;\n" +
"        e.preventDefault(); // prevent synthetic mouse events\n" +
"    }, { passive: false });\n" +
"}\n" +
"\n" +
"// Prevent context menu on right-click \u2192 send Back\n" +
"screenContainer.addEventListener('contextmenu', function(e) {\n" +
"    e.preventDefault();\n" +
"    sendKey('back');\n" +
"});\n" +
"\n" +
"// Prevent Safari-specific gestures (long-press callout, selection)\n" +
"// Only apply if NOT using Pointer Events (pointer events already set touch-action: none)\n" +
"if (!HAS_POINTER) {\n" +
"    screenContainer.addEventListener('gesturestart', function(e) { e.preventDefault(); });\n" +
"    screenContainer.addEventListener('touchstart', function(e) { e.preventDefault(); }, { passive: false });\n" +
"}\n" +
"screenContainer.style.webkitTouchCallout = 'none';\n" +
"screenContainer.style.webkitUserSelect = 'none';\n" +
"screenImg.style.webkitTouchCallout = 'none';\n" +
"screenCanvas.style.webkitTouchCallout = 'none';\n" +
"screenCanvas.style.webkitUserSelect = 'none';\n" +
"\n" +
"// Prevent drag\n" +
"screenImg.addEventListener('dragstart', function(e) { e.preventDefault(); });\n" +
"screenCanvas.addEventListener('dragstart', function(e) { e.preventDefault(); });\n" +
"\n" +
"// Keyboard\n" +
"document.addEventListener('keydown', (e) => {\n" +
"    if (!audioStarted) enableAudio();\n" +
"    if (e.key === 'Escape' || e.key === 'Backspace') { e.preventDefault(); sendKey('back'); }\n" +
"    else if (e.key === 'Home') { e.preventDefault(); sendKey('home'); }\n" +
"    else if (e.key === 'h' || e.key === 'H') { showBars(); }\n" +
"    else if (e.key === 'f' || e.key === 'F') { toggleFullscreen(); }\n" +
"});\n" +
"\n" +
"// Show bars on mouse move\n" +
"document.addEventListener('mousemove', showBars);\n" +
"document.addEventListener('touchstart', showBars);\n" +
"\n" +
"// ===== Audio =====\n" +
"let audioCtx = null;\n" +
"let audioProcessor = null;\n" +
"let audioStarted = false;\n" +
"let audioFetching = false;\n" +
"let audioReader = null;\n" +
"const AUDIO_RATE = 44100;\n" +
"// Larger ring buffer (8 seconds) to prevent underruns on slow devices like Samsung TV browsers\n" +
"// TV browsers have higher audio latency, so a bigger safety buffer helps\n" +
"const RING_SIZE = AUDIO_RATE * 8;\n" +
"let ringBuf = new Float32Array(RING_SIZE);\n" +
"let ringW = 0, ringR = 0, ringLen = 0;\n" +
"// Minimum buffer before we start playing \u2014 prevents garbling on slow devices\n" +
"// 2 seconds for TV browsers (higher latency), 1 second was too short\n" +
"const MIN_BUFFER = AUDIO_RATE * 2;\n" +
"\n" +
"// Don't create AudioContext at page load \u2014 mobile Safari requires it to be\n" +
"// created within a user gesture. Create it lazily on first enableAudio() call.\n" +
"function initAudioContext() {\n" +
"    if (audioCtx) return;\n" +
"    try {\n" +
"        audioCtx = new (window.AudioContext || window.webkitAudioContext)({ sampleRate: AUDIO_RATE });\n" +
"        dbg('initAudioContext: created, state=' + audioCtx.state);\n" +
"    }\n" +
"    catch (e) { dbg('initAudioContext failed: ' + e); }\n" +
"}\n" +
"\n" +
"function enableAudio() {\n" +
"    if (audioStarted) { dbg('enableAudio: already started'); return; }\n" +
"    if (!audioCtx) initAudioContext();\n" +
"    if (!audioCtx) { dbg('enableAudio: no AudioContext'); return; }\n" +
"\n" +
"    // Mobile browsers (Safari, Chrome) require AudioContext.resume() to be called\n" +
"    // within a user gesture. We call it synchronously and set up the processor\n" +
"    // immediately \u2014 don't wait for the promise.\n" +
"    audioStarted = true;\n" +
"    ringLen = 0; ringW = 0; ringR = 0;\n" +
"\n" +
"    // Create and connect the processor immediately (synchronously in the gesture)\n" +
"    try {\n" +
"        audioProcessor = audioCtx.createScriptProcessor(8192, 0, 2);\n" +
"        audioProcessor.onaudioprocess = onAudioProcess;\n" +
"        audioProcessor.connect(audioCtx.destination);\n" +
"    } catch (e) {\n" +
"        dbg('enableAudio: ScriptProcessor creation failed: ' + e);\n" +
"        audioStarted = false;\n" +
"        return;\n" +
"    }\n" +
"\n" +
"    // Resume the AudioContext \u2014 this must happen in the user gesture stack.\n" +
"    // On Safari, resume() must be called synchronously; the .then() is just for confirmation.\n" +
"    const resumePromise = audioCtx.resume();\n" +
"    if (resumePromise && resumePromise.then) {\n" +
"        resumePromise.then(() => {\n" +
"            dbg('enableAudio: AudioContext resumed successfully, state=' + audioCtx.state);\n" +
"            startAudioFetch();\n" +
"        }).catch(err => {\n" +
"            dbg('enableAudio: AudioContext resume failed: ' + err);\n" +
"            // Retry on next interaction \u2014 reset state so next tap tries again\n" +
"            audioStarted = false;\n" +
"            if (audioProcessor) { try { audioProcessor.disconnect(); } catch(e){} audioProcessor = null; }\n" +
"            audioPrompt.classList.add('show');\n" +
"            audioPrompt.classList.remove('hide');\n" +
"            audioBtn.classList.add('pulse');\n" +
"        });\n" +
"    } else {\n" +
"        // Older browsers \u2014 resume() might not return a promise\n" +
"        dbg('enableAudio: resume() did not return a promise, starting fetch directly');\n" +
"        startAudioFetch();\n" +
"    }\n" +
"\n" +
"    audioBtn.classList.remove('pulse');\n" +
"    audioBtn.style.background = '#c2310e';\n" +
"    audioBtn.title = 'Audio On';\n" +
"    audioPrompt.classList.remove('show');\n" +
"    audioPrompt.classList.add('hide');\n" +
"    dbg('enableAudio: called, audioCtx.state=' + audioCtx.state);\n" +
"}\n" +
"\n" +
"function toggleAudio() {\n" +
"    if (!audioStarted) { enableAudio(); return; }\n" +
"    audioStarted = false; audioFetching = false;\n" +
"    if (audioReader) { audioReader.cancel().catch(() => {}); audioReader = null; }\n" +
"    if (audioProcessor) { try { audioProcessor.disconnect(); } catch(e){} audioProcessor.onaudioprocess = null; audioProcessor = null; }\n" +
"    if (audioCtx) { try { audioCtx.close(); } catch(e){} audioCtx = null; }\n" +
"    ringLen = 0; ringW = 0; ringR = 0;\n" +
"    audioBtn.style.background = 'rgba(255,255,255,0.1)';\n" +
"    audioBtn.title = 'Audio Off'; audioBtn.classList.add('pulse');\n" +
"    initAudioContext(); audioPrompt.classList.add('show'); audioPrompt.classList.remove('hide');\n" +
"    dbg('toggleAudio: audio stopped');\n" +
"}\n" +
"\n" +
"function onAudioProcess(e) {\n" +
"    const outL = e.outputBuffer.getChannelData(0);\n" +
"    const outR = e.outputBuffer.getChannelData(1);\n" +
"    const n = outL.length;\n" +
"    // Wait for minimum buffer before playing \u2014 prevents garbling on slow devices (TV browsers)\n" +
"    // If buffer runs below half minimum, pause output to re-buffer (prevents garbling)\n" +
"    if (!audioStarted || ringLen < MIN_BUFFER / 2) { outL.fill(0); outR.fill(0); return; }\n" +
"    const avail = Math.min(n, ringLen);\n" +
"    for (let i = 0; i < avail; i++) { outL[i] = ringBuf[ringR]; outR[i] = ringBuf[ringR]; ringR = (ringR + 1) % RING_SIZE; }\n" +
"    ringLen -= avail;\n" +
"    for (let i = avail; i < n; i++) { outL[i] = 0; outR[i] = 0; }\n" +
"}\n" +
"\n" +
"function startAudioFetch() {\n" +
"    if (audioFetching || !audioStarted) return;\n" +
"    audioFetching = true;\n" +
"    fetch('/audio').then(response => {\n" +
"        const reader = audioReader = response.body.getReader();\n" +
"        function pump() {\n" +
"            if (!audioFetching) return;\n" +
"            reader.read().then(({ done, value }) => {\n" +
"                if (reader !== audioReader) return;\n" +
"                if (done) { audioFetching = false; audioStarted = false; return; }\n" +
"                if (value && value.length > 0) pushPCM(value);\n" +
"                pump();\n" +
"            }).catch(() => { audioFetching = false; setTimeout(() => { if (audioStarted) { audioFetching = false; startAudioFetch(); } }, 500); });\n" +
"        }\n" +
"        pump();\n" +
"    }).catch(() => { audioFetching = false; audioStarted = false; });\n" +
"}\n" +
"\n" +
"function pushPCM(bytes) {\n" +
"    if (!audioStarted) return;\n" +
"    const view = new DataView(bytes.buffer, bytes.byteOffset, bytes.byteLength);\n" +
"    const frames = Math.floor(bytes.length / 4);\n" +
"    for (let i = 0; i < frames; i++) {\n" +
"        if (ringLen >= RING_SIZE) break;\n" +
"        const sL = view.getInt16(i * 4, true) / 32768;\n" +
"        const sR = view.getInt16(i * 4 + 2, true) / 32768;\n" +
"        ringBuf[ringW] = (sL + sR) / 2;\n" +
"        ringW = (ringW + 1) % RING_SIZE; ringLen++;\n" +
"    }\n" +
"}\n" +
"\n" +
"function sendKey(key) { fetch('/click?' + key + '=1').then(r => r.json()).catch(() => {}); }\n" +
"\n" +
"// ===== DRM Warning =====\n" +
"let drmWarningShown = false;\n" +
"let drmTimerInterval = null;\n" +
"function showDrmWarning() {\n" +
"    if (drmWarningShown) return;\n" +
"    const panel = document.getElementById('drmWarning');\n" +
"    if (panel) {\n" +
"        panel.classList.add('show');\n" +
"        drmWarningShown = true;\n" +
"        dbg('DRM warning shown');\n" +
"        // Start 30-second auto-close timer\n" +
"        let secondsLeft = 30;\n" +
"        const timerEl = document.getElementById('drmTimer');\n" +
"        if (timerEl) timerEl.textContent = 'Closing in ' + secondsLeft + 's...';\n" +
"        if (drmTimerInterval) clearInterval(drmTimerInterval);\n" +
"        drmTimerInterval = setInterval(() => {\n" +
"            secondsLeft--;\n" +
"            if (timerEl) timerEl.textContent = 'Closing in ' + secondsLeft + 's...';\n" +
"            if (secondsLeft <= 0) {\n" +
"                clearInterval(drmTimerInterval);\n" +
"                hideDrmWarning();\n" +
"            }\n" +
"        }, 1000);\n" +
"    }\n" +
"}\n" +
"function hideDrmWarning() {\n" +
"    const panel = document.getElementById('drmWarning');\n" +
"    if (panel) panel.classList.remove('show');\n" +
"    if (drmTimerInterval) { clearInterval(drmTimerInterval); drmTimerInterval = null; }\n" +
"}\n" +
"\n" +
"// Poll /info to check for black frames (DRM content)\n" +
"function checkDrmStatus() {\n" +
"    fetch('/info').then(r => r.json()).then(data => {\n" +
"        if (data.black_frame === true && !drmWarningShown) {\n" +
"            // Only show warning if stream is active (has width)\n" +
"            if (data.stream_width > 0) {\n" +
"                showDrmWarning();\n" +
"            }\n" +
"        }\n" +
"    }).catch(() => {});\n" +
"}\n" +
"setInterval(checkDrmStatus, 3000);\n" +
"\n" +
"// ===== Volume control =====\n" +
"let isMuted = false;\n" +
"\n" +
"function toggleVolPanel() {\n" +
"    if (document.getElementById('volPanel').classList.contains('show')) {\n" +
"        document.getElementById('volPanel').classList.remove('show');\n" +
"    } else {\n" +
"        qrPanel.classList.remove('show');\n" +
"        document.getElementById('volPanel').classList.add('show');\n" +
"        // Fetch current volume\n" +
"        fetch('/volume').then(r => r.json()).then(data => {\n" +
"            if (data.level !== undefined) {\n" +
"                document.getElementById('volSlider').value = data.level;\n" +
"                isMuted = data.muted;\n" +
"                updateMuteBtn();\n" +
"            }\n" +
"        }).catch(() => {});\n" +
"    }\n" +
"}\n" +
"\n" +
"function sendVolume(direction) {\n" +
"    fetch('/volume?' + direction + '=1').then(r => r.json()).then(data => {\n" +
"        if (data.level !== undefined) {\n" +
"            document.getElementById('volSlider').value = data.level;\n" +
"            isMuted = data.muted;\n" +
"            updateMuteBtn();\n" +
"        }\n" +
"    }).catch(() => {});\n" +
"}\n" +
"\n" +
"function sendVolumeLevel(level) {\n" +
"    fetch('/volume?set=' + level).then(r => r.json()).then(data => {\n" +
"        if (data.level !== undefined) {\n" +
"            document.getElementById('volSlider').value = data.level;\n" +
"            isMuted = data.muted;\n" +
"            updateMuteBtn();\n" +
"        }\n" +
"    }).catch(() => {});\n" +
"}\n" +
"\n" +
"function toggleMute() {\n" +
"    fetch('/volume?mute=toggle').then(r => r.json()).then(data => {\n" +
"        if (data.muted !== undefined) {\n" +
"            isMuted = data.muted;\n" +
"            updateMuteBtn();\n" +
"            if (data.level !== undefined) document.getElementById('volSlider').value = data.level;\n" +
"        }\n" +
"    }).catch(() => {});\n" +
"}\n" +
"\n" +
"function updateMuteBtn() {\n" +
"    const btn = document.getElementById('muteBtn');\n" +
"    if (isMuted) {\n" +
"        btn.innerHTML = '&#x1F507; Unmute';\n" +
"        btn.style.background = 'var(--red-primary)';\n" +
"        btn.style.color = 'white';\n" +
"    } else {\n" +
"        btn.innerHTML = '&#x1F507; Mute';\n" +
"        btn.style.background = 'rgba(255,255,255,0.1)';\n" +
"        btn.style.color = '#ddd';\n" +
"    }\n" +
"}\n" +
"\n" +
"// Resume audio when returning to the page (mobile browsers suspend audio in background)\n" +
"document.addEventListener('visibilitychange', function() {\n" +
"    if (!document.hidden && audioStarted && audioCtx && audioCtx.state === 'suspended') {\n" +
"        audioCtx.resume().then(() => {\n" +
"            dbg('visibilitychange: AudioContext resumed');\n" +
"        }).catch(() => {});\n" +
"    }\n" +
"});\n" +
"\n" +
"// ===== Screen Wake Lock \u2014 keeps screen awake while viewing =====\n" +
"// Prevents the screen from dimming/sleeping on mobile browsers.\n" +
"// Re-acquires lock when tab becomes visible again.\n" +
"// Must be requested within a user gesture on most browsers.\n" +
"let wakeLock = null;\n" +
"let wakeLockRetryTimer = null;\n" +
"\n" +
"async function requestWakeLock() {\n" +
"    try {\n" +
"        if ('wakeLock' in navigator) {\n" +
"            // Release existing lock first if any\n" +
"            if (wakeLock) { try { await wakeLock.release(); } catch(e){} wakeLock = null; }\n" +
"            wakeLock = await navigator.wakeLock.request('screen');\n" +
"            dbg('Wake Lock acquired, active=' + (wakeLock ? 'yes' : 'no'));\n" +
"            if (wakeLock) {\n" +
"                wakeLock.addEventListener('release', () => {\n" +
"                    dbg('Wake Lock released by system');\n" +
"                    wakeLock = null;\n" +
"                    // Retry after a short delay\n" +
"                    if (!document.hidden) {\n" +
"                        wakeLockRetryTimer = setTimeout(requestWakeLock, 2000);\n" +
"                    }\n" +
"                });\n" +
"            }\n" +
"        } else {\n" +
"            dbg('Wake Lock API not supported');\n" +
"        }\n" +
"    } catch (err) {\n" +
"        dbg('Wake Lock request failed: ' + err.name + ' - ' + err.message);\n" +
"        wakeLock = null;\n" +
"        // Retry on next interaction\n" +
"        shouldRetryWakeLock = true;\n" +
"    }\n" +
"}\n" +
"\n" +
"let shouldRetryWakeLock = false;\n" +
"\n" +
"// Re-acquire on visibility change (wake lock is released when tab is hidden)\n" +
"document.addEventListener('visibilitychange', function() {\n" +
"    if (!document.hidden && audioStarted && audioCtx && audioCtx.state === 'suspended') {\n" +
"        audioCtx.resume().then(() => {\n" +
"            dbg('visibilitychange: AudioContext resumed');\n" +
"        }).catch(() => {});\n" +
"    }\n" +
"    if (!document.hidden) {\n" +
"        // Tab became visible again \u2014 re-acquire wake lock\n" +
"        if (wakeLock === null) {\n" +
"            requestWakeLock();\n" +
"        }\n" +
"    }\n" +
"});\n" +
"\n" +
"// Request wake lock on EVERY user interaction until successfully acquired.\n" +
"// Some Android browsers require the request to happen synchronously in the\n" +
"// gesture handler, so we call it immediately (not waiting on await).\n" +
"function tryWakeLock(e) {\n" +
"    if (wakeLock !== null) return; // Already locked\n" +
"    requestWakeLock();\n" +
"}\n" +
"\n" +
"// Attach to multiple event types to catch the first interaction\n" +
"document.addEventListener('pointerdown', tryWakeLock);\n" +
"document.addEventListener('touchstart', tryWakeLock);\n" +
"document.addEventListener('click', tryWakeLock);\n" +
"document.addEventListener('keydown', tryWakeLock);\n" +
"\n" +
"// Also try immediately on page load (works if browser was already active)\n" +
"requestWakeLock();\n" +
"\n" +
"showBars();\n" +
"</script>\n" +
"</body>\n" +
"</html>\n";
    }
}
