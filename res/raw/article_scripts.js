// Called by the app with the related articles: [{articleId, title, synopsis, thumbnailURL, ...}]
function setRelated(list) {
	var box = document.getElementById('related');
	if (!box || !list || list.length == 0) return;
	box.innerHTML = '';
	var h = document.createElement('h2');
	h.textContent = 'Related';
	box.appendChild(h);
	var ul = document.createElement('ul');
	for (var i = 0; i < list.length; i++) {
		var a = list[i];
		var li = document.createElement('li');
		if (a.thumbnailURL) {
			var img = document.createElement('img');
			img.src = a.thumbnailURL;
			li.appendChild(img);
		}
		var t = document.createElement('span');
		t.textContent = a.title || '';
		li.appendChild(t);
		li.onclick = (function(id) { return function() { App.openArticle(id); }; })(a.articleId);
		ul.appendChild(li);
	}
	box.appendChild(ul);
	box.className = 'related';
}

// Called by the app with the featured ad of the category: {url, text}
function setFeaturedAd(ad) {
	var box = document.getElementById('featuredAd');
	if (!box || !ad || !ad.url) return;
	box.innerHTML = '';
	var link = document.createElement('a');
	link.href = ad.url;
	link.textContent = ad.text || ad.url;
	box.appendChild(link);
	box.className = 'featuredAd';
}
