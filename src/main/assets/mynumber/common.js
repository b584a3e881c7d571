/*
 * The step pages' script. InitialActivity (through WebPanel) calls Common.* with URL-encoded
 * arguments; each link the page follows is mynumber://<action>?KEY=value&..., KEY being the field's
 * FormDefinitions.FormField name (each field's id and name).
 */
var Common = {
	arg: function (value) {
		return value == null ? '' : decodeURIComponent(String(value));
	},

	fields: function () {
		return document.querySelectorAll('input, select, textarea');
	},

	/** Sets a field (a check box is checked by "on") or the text of any other element. */
	setValue: function (key, value) {
		var el = document.getElementById(Common.arg(key));
		value = Common.arg(value);
		if (!el) {
			return;
		}
		if (el.type === 'checkbox') {
			el.checked = value === 'on';
		} else if (el.tagName === 'INPUT' || el.tagName === 'SELECT' || el.tagName === 'TEXTAREA') {
			el.value = value;
		} else {
			el.textContent = value;
		}
	},

	/** Follows mynumber://<action>?KEY=value... with every field of the page (check boxes only when checked). */
	send: function (action) {
		var pairs = [];
		var fields = Common.fields();
		for (var i = 0; i < fields.length; i++) {
			var el = fields[i];
			if (!el.name || (el.type === 'checkbox' && !el.checked)) {
				continue;
			}
			pairs.push(el.name + '=' + encodeURIComponent(el.type === 'checkbox' ? 'on' : el.value));
		}
		location.href = 'mynumber://' + action + (pairs.length ? '?' + pairs.join('&') : '');
	},

	resetErrorInfo: function () {
		var box = document.getElementById('ERRORS');
		if (box) {
			box.innerHTML = '';
		}
		var fields = Common.fields();
		for (var i = 0; i < fields.length; i++) {
			fields[i].classList.remove('error');
		}
	},

	/** Shows the message in the page's error box and marks the field. */
	setErrorInfo: function (message, key) {
		var box = document.getElementById('ERRORS');
		var el = document.getElementById(Common.arg(key));
		if (box) {
			var p = document.createElement('p');
			p.textContent = Common.arg(message);
			box.appendChild(p);
		}
		if (el) {
			el.classList.add('error');
		}
	},

	setErrorColorForAllAreas: function () {
		var fields = Common.fields();
		for (var i = 0; i < fields.length; i++) {
			if (fields[i].type !== 'checkbox') {
				fields[i].classList.add('error');
			}
		}
	},

	show: function (className) {
		var els = document.getElementsByClassName(className);
		for (var i = 0; i < els.length; i++) {
			els[i].style.display = 'block';
		}
	},

	showMyNumberCardSection: function () {
		Common.show('mynumber-card');
	},

	showNotificationCardSection: function () {
		Common.show('notification-card');
	},

	/** Removes the check box (with its label) of the key. */
	removeCheckBox: function (key) {
		key = Common.arg(key);
		var el = document.getElementById('BOX_' + key) || document.getElementById(key);
		if (el) {
			el.parentNode.removeChild(el);
		}
	},

	/** Shows the camera icon of the key (a field filled from the card). */
	showCameraIcon: function (key) {
		var el = document.getElementById('ICON_' + Common.arg(key));
		if (el) {
			el.style.display = 'inline';
		}
	},

	/** Adds an address found by the postal-code search as a select_address link. */
	addAddress: function (addr, value) {
		addr = Common.arg(addr);
		value = Common.arg(value);
		var a = document.createElement('a');
		a.href = 'mynumber://select_address?SEARCH_ADDRESS_ADDR1=' + encodeURIComponent(addr)
			+ '&SEARCH_ADDRESS_ADDR2=' + encodeURIComponent(value);
		a.textContent = addr + value;
		var li = document.createElement('li');
		li.appendChild(a);
		document.getElementById('ADDRESS_LIST').appendChild(li);
	},

	webFormClear: function () {
		var fields = Common.fields();
		for (var i = 0; i < fields.length; i++) {
			if (fields[i].type === 'checkbox') {
				fields[i].checked = false;
			} else if (fields[i].tagName === 'SELECT') {
				fields[i].selectedIndex = 0;
			} else {
				fields[i].value = '';
			}
		}
		var icons = document.getElementsByClassName('camera');
		for (var j = 0; j < icons.length; j++) {
			icons[j].style.display = 'none';
		}
		Common.resetErrorInfo();
	}
};

/** Marks the required fields that are still empty, and keeps the marks current as they are filled. */
function _require_check_default() {
	var fields = document.getElementsByClassName('required');
	for (var i = 0; i < fields.length; i++) {
		var el = fields[i];
		el.classList.toggle('empty', el.value === '');
		el.oninput = el.onchange = function () {
			this.classList.toggle('empty', this.value === '');
		};
	}
}

/** The postal code's two boxes: three digits in the first move on to the second. */
function zip7input() {
	var zip1 = document.getElementById('ZIP1');
	var zip2 = document.getElementById('ZIP2');
	if (!zip1 || !zip2) {
		return;
	}
	zip1.addEventListener('input', function () {
		if (/^\d{3}$/.test(zip1.value)) {
			zip2.focus();
		}
	});
}
