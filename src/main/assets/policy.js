// The functions the policy screen calls once a page has loaded: each fills the page's spans of one class.
function fill(cls, text) { var e = document.getElementsByClassName(cls); for (var i = 0; i < e.length; i++) e[i].textContent = text; }
function setCompany(name) { fill('company', name); }
function textModify(appName) { fill('app', appName); }
function setqq(qq) { fill('qq', qq || '（未设置）'); }
function setVipContent(text) { fill('vip', text); }
function setNotice(text) { fill('notice', text); }
