{"result":"0","title":"","message":""}
